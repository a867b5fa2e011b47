/*
 * Checks the history repository from AppDatabase, whose rows are keyed by video id and base URL.
 * The tests cover replacement, newest-first order, trimming to thirty and clearing.
 */
package com.dratefen.klibs

import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaHistoryRepositoryTest {
    private val repository = AppDatabase.getMediaHistoryRepository()

    private fun record(vodId: String, base: String = "http://api.example/a/", episode: Int = 0) = runBlocking {
        repository.addHistory(MediaHistoryInfo(vod_id = vodId, sourceUrl = base, playItemIndex = episode, mediaItem = MediaItem(vod_id = vodId)))
        // Sleeps 2 ms so each entry's time differs from the last, which the newest-first
        // assertions rely on.
        Thread.sleep(2)
    }

    @Test
    fun keepsOneRowPerVideoAndBaseUrlNewestFirst() = runBlocking {
        record("1")
        record("2")
        // Recording 1 again with episode 3 replaces its row under base a and moves it ahead of 2.
        record("1", episode = 3)
        // The same id under base b makes a separate row that does not show under a.
        record("1", base = "http://api.example/b/")
        val rows = repository.getAllHistory("http://api.example/a/")
        assertEquals(listOf("1", "2"), rows.map { it.vod_id })
        assertEquals(3, rows.first().playItemIndex)
        assertEquals("1", rows.first().mediaItem?.vod_id)
        assertEquals(1, repository.getAllHistory("http://api.example/b/").size)
    }

    @Test
    fun trimsToThirtyDroppingTheOldestAndClearsAll() = runBlocking {
        (1..31).forEach { record("$it") }
        val rows = repository.getAllHistory("http://api.example/a/")
        // 31 entries are trimmed to 30: the oldest, 1, is dropped, 31 comes first and 2 comes
        // last.
        assertEquals(30, rows.size)
        assertEquals("31", rows.first().vod_id)
        assertEquals("2", rows.last().vod_id)
        repository.deleteAllHistory()
        assertEquals(0, repository.getAllHistory("http://api.example/a/").size)
    }
}
