/*
 * Room database holding the media history table, with MediaItem values stored through
 * DbConverters. A lazily built, process-wide instance backs getDatabase. When no instance exists
 * yet, getMediaHistoryRepository first calls getDatabase with BaseApplication.instance as the
 * context. Each call to getMediaHistoryRepository wraps this instance's DAO in a new repository,
 * and getMediaHistoryInfo reads through that repository.
 */
package com.dratefen.klibs.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.klibs.base.BaseApplication

// 数据库主类
@Database(
    entities = arrayOf(
        MediaHistoryInfo::class
    ),
    version = 1,
    exportSchema = false,
)
@TypeConverters(DbConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun mediaHistoryDao(): MediaHistoryInfoDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Passing the application context keeps the long-lived instance from holding on to
                // a shorter-lived context.
                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database" // 数据库文件名
                )
                    .build()
                    .also { INSTANCE = it }
            }
        }

        fun getMediaHistoryRepository(): MediaHistoryRepository {
            if (null == INSTANCE) {
                getDatabase(BaseApplication.instance)
            }

            INSTANCE!!.apply {
                return MediaHistoryRepository(mediaHistoryDao())
            }
        }

        // 获取历史播放信息
        suspend fun getMediaHistoryInfo(vod_id:String): MediaHistoryInfo? {
            getMediaHistoryRepository().getHistoryInfo(NodeConfigHelper.getBaseUrl(), vod_id).let {
                // Returns the first matching row, or null when nothing matches.
                return it.firstOrNull()
            }
        }
    }


}
