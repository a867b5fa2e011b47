/*
 * Room queries on the media_history_info table. Every read is filtered by sourceUrl, and all calls
 * are suspend functions, so callers must run them from a coroutine.
 */
package com.dratefen.klibs.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.dratefen.core.beans.MediaHistoryInfo

@Dao
interface MediaHistoryInfoDao {
    @Insert
    suspend fun insert(mediaHistoryInfo: MediaHistoryInfo)

    @Delete
    suspend fun delete(mediaHistoryInfo: MediaHistoryInfo)

    /**
     * Sorted newest first by timeStamp, so the repository treats the last row as the oldest.
     */
    @Query("SELECT * FROM media_history_info where sourceUrl = :sourceUrl order by timeStamp desc")
    suspend fun getAllHistory(sourceUrl: String): MutableList<MediaHistoryInfo>

    @Query("SELECT * FROM media_history_info where sourceUrl = :sourceUrl and vod_id = :vod_id")
    suspend fun getHistoryInfo(sourceUrl: String, vod_id: String): MutableList<MediaHistoryInfo>

    @Query("DELETE FROM media_history_info")
    suspend fun deleteAll()
}
