/*
 * Keeps at most one history row per sourceUrl and vod_id, and caps each sourceUrl's list at
 * MAX_WATCHED_MEDIA_COUNT; the other methods pass straight through to the DAO.
 */
package com.dratefen.klibs.database

import com.dratefen.core.Constants.MAX_WATCHED_MEDIA_COUNT
import com.dratefen.core.beans.MediaHistoryInfo

class MediaHistoryRepository(private val dao: MediaHistoryInfoDao) {


    suspend fun addHistory(mediaHistoryInfo: MediaHistoryInfo) {
        mediaHistoryInfo.timeStamp = System.currentTimeMillis()

        // Removing earlier rows for the same media before inserting moves it to the top instead of
        // duplicating it.
        dao.getHistoryInfo(mediaHistoryInfo.sourceUrl, mediaHistoryInfo.vod_id).let { historyList ->
            historyList.forEach {
                dao.delete(it)
            }
        }
        dao.insert(mediaHistoryInfo)


        dao.getAllHistory(mediaHistoryInfo.sourceUrl).let { historyList ->
            if (historyList.size > MAX_WATCHED_MEDIA_COUNT) {
                dao.delete(historyList.last())
            }

        }
    }


    suspend fun getAllHistory(sourceUrl: String): MutableList<MediaHistoryInfo> {
        return dao.getAllHistory(sourceUrl)
    }

    suspend fun getHistoryInfo(sourceUrl: String, vod_id: String): MutableList<MediaHistoryInfo> {
        return dao.getHistoryInfo(sourceUrl, vod_id)
    }

    suspend fun deleteHistory(mediaHistoryInfo: MediaHistoryInfo) {
        return dao.delete(mediaHistoryInfo)
    }

    suspend fun deleteAllHistory(){
        return dao.deleteAll()
    }
}
