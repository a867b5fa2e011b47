package com.dratefen.design.television

import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.dratefen.StubServerRule
import com.dratefen.kui.theme.KMaterialTheme
import com.dratefen.useStubNode
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TelevisionScreenContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    private val noChannels = { data: String -> data.lines().filterNot { it.startsWith("channel\t") }.joinToString("\n") }

    @Before
    fun node() = useStubNode()

    private fun show() = rule.setContent { KMaterialTheme { TelevisionScreenContent(navToSettings = {}, onBackPress = {}) } }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    /** The menu comes back with the Menu key; the playing channel is the selected row. */
    private fun assertPlaying(channel: String) {
        press(Key.Menu)
        waitFor("News")
        rule.onNodeWithText(channel).assertIsSelected()
    }

    @Test
    fun theMenuListsTheGroupsAndPlaysThePickedChannel() {
        show()
        waitFor("News 1")
        rule.onNodeWithText("Sports").assertExists()
        rule.onNodeWithText("Films").assertExists()
        rule.onNodeWithText("News 5").assertExists()
        rule.onNodeWithText("News 1").assertIsSelected()

        rule.onNodeWithText("News 3").performClick()
        rule.waitUntilDoesNotExist(hasText("Sports"), 5_000)
        assertPlaying("News 3")
    }

    @Test
    fun upAndDownStepThroughTheChannelsStoppingAtTheEnds() {
        show()
        waitFor("News 1")
        press(Key.Back)
        rule.waitUntilDoesNotExist(hasText("Sports"), 5_000)
        press(Key.DirectionUp)
        press(Key.DirectionDown)
        press(Key.DirectionDown)
        press(Key.DirectionUp)
        waitFor("2")
        assertPlaying("News 2")
    }

    @Test
    fun digitsSelectTheChannelOfThatNumberAfterThePause() {
        show()
        waitFor("News 1")
        press(Key.Back)
        press(Key.One)
        press(Key.Two)
        waitFor("12")
        // After the pause the number is taken and its overlay goes.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            rule.onAllNodes(hasText("12")).fetchSemanticsNodes().isEmpty()
        }
        press(Key.Menu)
        rule.onNodeWithText("Films").performSemanticsAction(SemanticsActions.RequestFocus)
        waitFor("Films 2")
        rule.onNodeWithText("Films 2").assertIsSelected()
    }

    @Test
    fun withNothingCachedAFailedLoadShowsTheErrorAndRetryLoads() {
        server.restart(noChannels)
        show()
        waitFor("重试")
        server.restart { it }
        rule.onNodeWithText("重试").performClick()
        waitFor("News 1")
    }

    @Test
    fun channelsFromAnEarlierLoadShowWhenTheRequestFails() {
        show()
        waitFor("News 1")
        server.stop()
        val cached = TelevisionViewModel()
        rule.waitUntil(5_000) { cached.uiState.value is TelevisionUIState.Success }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(cached.uiState.value is TelevisionUIState.Success)
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun aPhoneShowsTheSameChannelsInRows() {
        show()
        waitFor("News 2")
        rule.onNodeWithText("▶️  News 1").assertExists()
        rule.onNodeWithText("Films").assertExists()
    }
}
