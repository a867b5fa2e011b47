/*
 * Tests the detail screen and its model under Robolectric against the stub server. The model tests
 * cover how DetailViewModel splits a video's play sources into episodes and resumes from saved
 * history. The UI tests cover the phone orientation switch and the phone and television layouts of
 * DetailScreenContent. Videos are fetched through KtorClient from the served data, so the model
 * gets the same detail records the app would.
 */
package com.dratefen.design.detail

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dratefen.StubServerRule
import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.MediaListResponse
import com.dratefen.core.beans.NameUrl
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.http.KtorClient
import com.dratefen.kui.theme.KMaterialTheme
import com.dratefen.useStubNode
import java.io.File
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DetailScreenContentTest {
    /** Video 1 (its playlists carry an ad run) gets three episodes. */
    @get:Rule(order = 0)
    val server = StubServerRule { it.replace("Hana Okoro\t8.7\t1\t", "Hana Okoro\t8.7\t3\t") }

    /**
     * Order 1 puts this rule inside the server rule, so the server is up before any content is set
     * and stops only after the composition is torn down.
     */
    @get:Rule(order = 1)
    val rule = createComposeRule()

    private val baseUrl = "http://api.example/provide/vod/"

    /**
     * Fetches the detail record of id from the stub vod API, saving the stub node first so the
     * model finds a current node. An unknown id fails here, on the null list or on first() of an
     * empty one.
     */
    private fun video(id: String) = runBlocking {
        useStubNode()
        KtorClient.getResponse<MediaListResponse>(baseUrl, mapOf("ac" to "detail", "ids" to id)).list!!.first()
    }

    /**
     * The play history recorded under the stub node's base URL, the key the model files history
     * under.
     */
    private fun history() = runBlocking { AppDatabase.getMediaHistoryRepository().getAllHistory(baseUrl) }

    @Test
    fun theModelSplitsSourcesIntoEpisodesDropsOneWithoutMediaAndResumesFromHistory() {
        useStubNode()
        // Three sources split on $$$: a holds two m3u8 episodes joined by #, b only a page link,
        // and c one mp4 with a query after its extension. b has no media URL, so only a and c
        // survive.
        val item = MediaItem(
            vod_id = "9", vod_play_from = "a$$\$b$$\$c",
            vod_play_url = "第1集\$http://x/1.m3u8#第2集\$http://x/2.m3u8$$\$页面\$http://x/page.html$$\$正片\$http://x/1.mp4?t=1",
        )
        val fresh = DetailViewModel(item)
        // The model fills currentPlayItem from a coroutine, so the test polls; with no history the
        // first episode, index 0, is chosen.
        rule.waitUntil(10_000) { fresh.currentPlayItem.value != null }
        assertEquals(setOf("a", "c"), fresh.playMap.value!!.keys)
        assertEquals(listOf(NameUrl("第1集", "http://x/1.m3u8"), NameUrl("第2集", "http://x/2.m3u8")), fresh.playMap.value!!["a"])
        assertEquals(0, fresh.currentPlayItem.value!!.playItemIndex)

        runBlocking {
            // History for source a at episode index 1; a second model for the same vod_id and base
            // URL must start there instead of at 0.
            AppDatabase.getMediaHistoryRepository().addHistory(MediaHistoryInfo(vod_id = "9", sourceUrl = baseUrl, playFromItem = "a", playItemIndex = 1))
        }
        val resumed = DetailViewModel(item)
        rule.waitUntil(10_000) { resumed.currentPlayItem.value != null }
        assertEquals(CurrentPlayItem("a", 1, NameUrl("第2集", "http://x/2.m3u8")), resumed.currentPlayItem.value)

        // A video with no media file at all leaves nothing to play, without a crash.
        var crash: Throwable? = null
        // An exception in the model's coroutines would reach the default handler, not this thread,
        // so a recording handler is installed and the old one restored afterwards.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        val none = DetailViewModel(MediaItem(vod_id = "8", vod_play_from = "a", vod_play_url = "页面\$http://x/page.html"))
        // Joins every child job of the model's scope, so whatever the constructor launched has
        // ended before the checks run.
        runBlocking { none.viewModelScope.coroutineContext[Job]!!.children.forEach { it.join() } }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertNull(crash)
        assertEquals(null, none.currentPlayItem.value)
    }

    @Test
    fun aPhoneTurnsLandscapeWhenTheFullScreenVideoTurnsOutLandscape() {
        val landscape = mutableStateOf(false)
        var activity: Activity? = null
        rule.setContent {
            activity = LocalContext.current as Activity
            PhoneScreenOrientationSwitch(landscape, isFullScreen = true)
        }
        rule.waitForIdle()
        // Full screen alone does not turn the screen; only a landscape video does, so the switch
        // stays portrait until the state flips.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity!!.requestedOrientation)
        landscape.value = true
        rule.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity!!.requestedOrientation)
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun aPhoneRecordsThePlayAndPlaysThePickedEpisodeWithoutAdsFullScreen() {
        val video = video("1")
        val model = DetailViewModel(video)
        rule.setContent { KMaterialTheme { DetailScreenContent(model, {}, {}) } }
        // A second episode exists only because the server rule gives video 1 three episodes.
        rule.waitUntilAtLeastOneExists(hasText("Episode 2"), 20_000)
        rule.onNodeWithText("导演：Hana Okoro").assertExists()
        // The episode that starts playing on opening is recorded for the node's base URL.
        rule.waitUntil(10_000) { history().any { it.vod_id == "1" } }
        // Each source shows its own Episode 2. The position of the hls key in the play map picks
        // that source's button, which relies on the strips being laid out in key order.
        rule.onAllNodesWithText("Episode 2")[model.playMap.value!!.keys.indexOf("hls")].performClick()

        // The director line disappearing is taken as the screen having gone full screen.
        rule.waitUntilDoesNotExist(hasText("导演：Hana Okoro"), 10_000)
        val url = "http://media.example/vod/1/2/index.m3u8"
        assertEquals(url, model.currentPlayItem.value?.playItem?.url)
        // The rebuilt playlist is named by the URL's hashCode under the cache dir, the path
        // playableMediaItem writes to.
        val playlist = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "m3u8/${url.hashCode()}.m3u8")
        rule.waitUntil(10_000) { playlist.exists() }
        // Segment paths must be made absolute against the playlist URL, and no line containing adv
        // may remain after M3U8Parser's ad rules.
        assertTrue(playlist.readText().contains("http://media.example/vod/1/2/seg000013.ts"))
        assertFalse(playlist.readText().contains("adv"))

    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionShowsThePlayerAndEpisodesBesideTheInfo() {
        val model = DetailViewModel(video("1"))
        rule.setContent { KMaterialTheme { DetailScreenContent(model, {}, {}) } }
        rule.waitUntilAtLeastOneExists(hasText("Episode 2"), 20_000)
        val episodes = rule.onAllNodesWithText("Episode 1")[0].getBoundsInRoot()
        val info = rule.onNodeWithText("导演：Hana Okoro").getBoundsInRoot()
        // On a landscape television the episode list sits left of the info: the first Episode 1
        // ends no further right than the director line begins.
        assertTrue(episodes.right <= info.left)
    }
}
