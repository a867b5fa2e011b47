/*
 * Drives the channel screen under Robolectric on a television configuration, against a stub
 * server. The server rule wraps the compose rule, and useStubNode runs before each test. Most
 * tests show the screen, wait for channel text, press keys on the root and then read which row is
 * selected. Two tests compose the audio waveform parts directly: one checks listener cleanup
 * through a proxy player, the other checks pixels under native graphics. The rest cover a load
 * that fails with nothing cached, a fallback to an earlier load, and a phone layout.
 */
package com.dratefen.design.television

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.robolectric.annotation.GraphicsMode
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

/**
 * The qualifiers give a 960 by 540 dp landscape television at xhdpi, where the density is 2. So
 * the waveform test's 200 dp box is 400 pixels. One test replaces these qualifiers with a phone
 * screen.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class TelevisionScreenContentTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is up before any content is set
     * and stays up until the compose rule is done.
     */
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Used as a transform for server.restart: every line starting with channel and a tab is
     * dropped and the rest is kept, so "a\nchannel\tX\nb" becomes "a\nb".
     */
    private val noChannels = { data: String -> data.lines().filterNot { it.startsWith("channel\t") }.joinToString("\n") }

    @Before
    fun node() = useStubNode()

    /**
     * The navigation and back callbacks do nothing, so a Back press that reaches onBackPress has
     * no effect outside the screen.
     */
    private fun show() = rule.setContent { KMaterialTheme { TelevisionScreenContent(navToSettings = {}, onBackPress = {}) } }

    /**
     * hasText matches the whole text by default, so waitFor("News") waits for a node reading
     * exactly News, not News 1.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    /**
     * Each call sends one key down and one key up.
     */
    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }

    /** The menu comes back with the Menu key; the playing channel is the selected row. */
    private fun assertPlaying(channel: String) {
        press(Key.Menu)
        waitFor("News")
        // assertIsSelected fails both when the Selected property is false and when the node has no
        // Selected property.
        rule.onNodeWithText(channel).assertIsSelected()
    }

    @Test
    fun theMenuListsTheGroupsAndPlaysThePickedChannel() {
        show()
        waitFor("News 1")
        rule.onNodeWithText("Sports").assertExists()
        rule.onNodeWithText("Films").assertExists()
        rule.onNodeWithText("News 5").assertExists()
        // News 1 is already selected before any key or click.
        rule.onNodeWithText("News 1").assertIsSelected()

        rule.onNodeWithText("News 3").performClick()
        // The Sports group vanishing is the sign that the menu closed after the pick; only then is
        // the Menu key pressed again.
        rule.waitUntilDoesNotExist(hasText("Sports"), 5_000)
        assertPlaying("News 3")
    }

    @Test
    fun upAndDownStepThroughTheChannelsStoppingAtTheEnds() {
        show()
        waitFor("News 1")
        press(Key.Back)
        rule.waitUntilDoesNotExist(hasText("Sports"), 5_000)
        // Starting from News 1, this Up stays on the first channel. Then Down, Down and Up go to
        // News 2, News 3 and back to News 2.
        press(Key.DirectionUp)
        press(Key.DirectionDown)
        press(Key.DirectionDown)
        press(Key.DirectionUp)
        // Waits for a node whose whole text is 2 before the menu is reopened.
        waitFor("2")
        assertPlaying("News 2")
    }

    @Test
    fun digitsSelectTheChannelOfThatNumberAfterThePause() {
        show()
        waitFor("News 1")
        press(Key.Back)
        // One then Two builds the single number 12, shown as one node.
        press(Key.One)
        press(Key.Two)
        waitFor("12")
        // After the pause the number is taken and its overlay goes.
        rule.waitUntil(10_000) {
            // Each poll moves the paused main looper on by 200 ms, so delayed work queued on it
            // can run. Polling may go on for up to 10 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            rule.onAllNodes(hasText("12")).fetchSemanticsNodes().isEmpty()
        }
        // Stepping goes on from the typed channel.
        press(Key.DirectionDown)
        press(Key.Menu)
        // Focus is moved to the Films group before its channel rows are waited for.
        rule.onNodeWithText("Films").performSemanticsAction(SemanticsActions.RequestFocus)
        waitFor("Films 3")
        rule.onNodeWithText("Films 3").assertIsSelected()
    }

    @Test
    fun theAudioViewTakesItsPlayerListenerAwayWhenItLeaves() {
        // Granted on the shadow application so that a permission check inside the controller
        // passes under Robolectric.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val listeners = mutableSetOf<Any>()
        // The proxy records only listener calls. add and remove keep the set in step, and equals
        // and hashCode use identity. Any other method returns false when its return type is
        // primitive boolean, and null otherwise.
        val player = Proxy.newProxyInstance(ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)) { proxy, method, args ->
            when (method.name) {
                "addListener" -> listeners.add(args[0])
                "removeListener" -> listeners.remove(args[0])
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                else -> if (method.returnType == Boolean::class.javaPrimitiveType) false else null
            }
        } as ExoPlayer
        val shown = mutableStateOf(true)
        rule.setContent { if (shown.value) AudioWaveformController(player) }
        // Exactly one listener is registered while the controller is composed.
        rule.runOnIdle { assertEquals(1, listeners.size) }
        // This takes the controller out of composition. It must then remove the same listener
        // object, since the set removes by equality.
        shown.value = false
        rule.runOnIdle { assertTrue(listeners.isEmpty()) }
    }

    /** Silence (unsigned samples of 128) draws the bars and the wave on the ring itself, nothing outside it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun silenceDrawsNothingOutsideTheRing() {
        lateinit var view: View
        rule.setContent { view = LocalView.current; AudioWaveform(ByteArray(180) { 128.toByte() }, true, Modifier.size(200.dp)) }
        // At xhdpi this is 200 times 2, or 400 pixels.
        val size = (200 * view.resources.displayMetrics.density).toInt()
        val image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        rule.runOnIdle { view.draw(Canvas(image)) }
        val centre = size / 2
        // With size 400: centre is 200, 400*16/200 is 32, and (200-32)*0.8 gives a ring radius of
        // 134.4.
        val ring = (centre - size * 16 / 200) * 0.8f
        val background = image.getPixel(centre, centre)
        // The scan starts at 200+134.4*1.05, which truncates to 341, and runs to 399 along the row
        // through the centre. Every pixel there must match the colour at the centre.
        for (x in (centre + ring * 1.05f).toInt() until size) assertEquals("x=$x", background, image.getPixel(x, centre))
    }

    @Test
    fun withNothingCachedAFailedLoadShowsTheErrorAndRetryLoads() {
        // The served data has no channel lines, so the first load can only end on the 重试 screen.
        server.restart(noChannels)
        show()
        waitFor("重试")
        // The identity transform serves the data unchanged, so the load started by clicking 重试
        // finds channels.
        server.restart { it }
        rule.onNodeWithText("重试").performClick()
        waitFor("News 1")
    }

    @Test
    fun channelsFromAnEarlierLoadShowWhenTheRequestFails() {
        // The first load succeeds while the server is up.
        show()
        waitFor("News 1")
        server.stop()
        // This view model is created after the server stopped, so its request fails; the test
        // still expects it to reach Success from the earlier load's data.
        val cached = TelevisionViewModel()
        rule.waitUntil(5_000) { cached.uiState.value is TelevisionUIState.Success }
        // Two more seconds of looper time let pending work finish. The state must still be Success
        // afterwards, so the failure does not replace the earlier channels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(cached.uiState.value is TelevisionUIState.Success)
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun aPhoneShowsTheSameChannelsInRows() {
        show()
        waitFor("News 2")
        // The playing channel's row shows a ▶️ and two spaces before its name, while News 2 shows
        // plain.
        rule.onNodeWithText("▶️  News 1").assertExists()
        rule.onNodeWithText("Films").assertExists()
    }
}
