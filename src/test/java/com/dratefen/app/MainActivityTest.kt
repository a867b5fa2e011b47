/*
 * Drives MainActivity end to end against the stub server. On a phone it goes from the home to a
 * category, a detail page, back, then search and settings through the top bar buttons. On a
 * television it checks that live TV comes first and that auto TV opens a channel. It also checks
 * the boot broadcast, which starts the app only on a television with auto boot on. The helpers
 * wait on texts, press back through the activity's dispatcher, and click nodes found by their
 * bounds rather than their text.
 */
package com.dratefen.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dratefen.StubServerRule
import com.dratefen.klibs.SPUtil
import com.dratefen.useStubNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 brings the stub server up before the compose rule starts the activity's composition.
     */
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * This is a getter, so each use reads the application of the current Robolectric sandbox.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    /**
     * Going through onBackPressedDispatcher takes the same path as a system back press.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** The top bar's icon buttons, left to right (back, search, settings on a phone). */
    private fun topBarButtons() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.bottom <= 64 * app.resources.displayMetrics.density && SemanticsProperties.Role in it.config }.sortedBy { it.boundsInRoot.left }

    /**
     * The node is matched by its semantics id because the icon buttons have no text to match, and
     * OnClick is invoked directly.
     */
    private fun click(node: SemanticsNode) = rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performSemanticsAction(SemanticsActions.OnClick)

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun aPhoneStartsOnTheHomeAndReachesCategoryDetailSearchAndSettings() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The home header joins the source name with the stub's total of 48 videos.
        waitFor("Line One · 共48部")
        waitFor("Movies")
        rule.onNodeWithText("Movies").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Golden Lantern")
        rule.onNodeWithText("Golden Lantern").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("导演：Cai Quill")
        back(scenario)
        waitFor("Comedy")
        // Two backs go from the detail to the category and then to the home.
        back(scenario)
        // The played video shows in the history row too, beside its card among the recent ones.
        rule.waitUntilNodeCount(hasText("Golden Lantern"), 2, 20_000)

        // With the phone's back, search and settings order, the second-to-last button is search.
        click(topBarButtons().let { it[it.size - 2] })
        // A node with a set-text action shows that the search field is on screen.
        rule.waitUntilAtLeastOneExists(hasSetTextAction(), 10_000)
        back(scenario)
        waitFor("Line One · 共48部")
        // The last button is settings, whose list holds "播放源".
        click(topBarButtons().last())
        waitFor("播放源")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionHomeHasLiveTvFirst() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("电视直播")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionWithAutoTvGoesStraightToLiveTv() {
        // A saved node gives auto TV a TV source before launch; "News 1" is a channel from that
        // source.
        useStubNode()
        SPUtil.saveAutoTv(true)
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("News 1")
    }

    /**
     * Sends BOOT_COMPLETED and idles the main looper so receivers run, then returns the next
     * started activity or null. Each call consumes the intent it returns, so a later call sees
     * only new starts.
     */
    private fun boot(): Intent? {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    @Config(qualifiers = "television")
    fun bootStartsTheAppOnATelevisionWithAutoBootOnOnly() {
        SPUtil.saveAutoBootRun(true)
        assertEquals(MainActivity::class.java.name, boot()?.component?.className)
        SPUtil.saveAutoBootRun(false)
        // With auto boot off, the same broadcast starts nothing.
        assertNull(boot())
    }

    @Test
    fun bootDoesNothingOnAPhone() {
        SPUtil.saveAutoBootRun(true)
        // Without the television qualifier the device is a phone, so even auto boot on starts
        // nothing.
        assertNull(boot())
    }
}
