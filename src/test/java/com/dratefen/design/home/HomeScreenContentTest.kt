/*
 * Tests HomeScreenContent with a HomeViewModel kept in a state. On a phone it shows categories,
 * recent videos with the source total, and the history. When the node or the categories fail it
 * shows an error, and a retry loads the home once the server is restored. On a television live TV
 * comes first, and some types stay hidden until private mode is on. Replacing the model rebuilds
 * the composition under key, so a new model starts with fresh screen state.
 */
package com.dratefen.design.home

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dratefen.StubServerRule
import com.dratefen.core.AppCache
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.kui.theme.KMaterialTheme
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeScreenContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Held in a state so that assigning a new model recomposes with it.
     */
    private val model = mutableStateOf<HomeViewModel?>(null)

    private fun showHome() {
        model.value = HomeViewModel()
        rule.setContent {
            KMaterialTheme {
                // key(it) drops the remembered state of the old model's subtree when the model
                // changes.
                model.value?.let { key(it) { HomeScreenContent(it, {}, {}, {}, {}, {}, {}) } }
            }
        }
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    fun aPhoneShowsCategoriesRecentVideosWithTheirTotalAndTheHistory() {
        runBlocking {
            AppDatabase.getMediaHistoryRepository().addHistory(
                MediaHistoryInfo(vod_id = "7", sourceUrl = "http://api.example/provide/vod/", mediaItem = MediaItem(vod_id = "7", vod_name = "看过的片"))
            )
        }
        showHome()
        waitFor("Line One · 共48部")
        rule.onNodeWithText("Movies").assertExists()
        rule.onNodeWithText("最近更新").assertExists()
        waitFor("Quiet Tide")
        // Watched just now, so the history shows the server's current name for id 7.
        waitFor("Quiet River")
    }

    @Test
    fun aNodeThatIsNotThereGivesTheConfigErrorAndRetryLoadsTheHome() {
        // Removing node.provider.example from the host list makes the node fetch fail.
        server.restart { it.replace("node.provider.example,", "") }
        showHome()
        waitFor("获取配置失败，请检查设置后重试")
        // The server is restored unchanged before retrying, so the retry can succeed.
        server.restart { it }
        rule.onNodeWithText("重试").performClick()
        waitFor("Line One · 共48部")
    }

    @Test
    fun categoriesThatFailWithNoneCachedGiveTheHomeErrorAndRetryLoadsThem() {
        // A node without TV sources, so no cached home stands in.
        server.restart { it.replace("category\t1\t0\tMovies", "category\t1x\t0\tMovies").replace(Regex("(?m)^tv\t.*\n"), "") }
        showHome()
        // "1x" cannot be read as a category id, so loading categories fails.
        waitFor("加载数据失败，请检查播放源后重试")
        server.restart { it }
        rule.onNodeWithText("重试").performClick()
        waitFor("Line One · 共48部")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionPutsLiveTvFirstAndHidesBlockedTypesUntilPrivateMode() {
        showHome()
        waitFor("Line One · 共48部")
        rule.onNodeWithText("电视直播").assertExists()
        waitFor("Golden Lantern")
        // Crooked Compass is of a blocked type, so it is hidden until private mode is on.
        rule.onNodeWithText("Crooked Compass").assertDoesNotExist()

        AppCache.isPrivateMode = true
        // Private mode is read when a model is built, so a new model is installed to pick it up.
        rule.runOnUiThread { model.value = HomeViewModel() }
        waitFor("Crooked Compass")
    }
}
