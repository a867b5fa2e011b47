/*
 * Renders the K controls inside the app theme on a phone by default, or on a television through
 * the qualifier. It checks their click guard, selection semantics, text updates and drawing. The
 * click tests share the clicks counter and use assertClickGuard, which moves the compose test
 * clock forward to get past the guard.
 */
package com.dratefen.kui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dratefen.kui.theme.KMaterialTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class KControlsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit builds a new instance for each test, so this counter starts at 0 every time.
     */
    private val clicks = mutableIntStateOf(0)

    /** One click counts, a second inside 600 ms is dropped, and one after the guard counts again. */
    private fun assertClickGuard(label: String) {
        // Two clicks back to back fall well inside 600 ms of test time.
        rule.onNodeWithText(label).performClick()
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
        assertEquals(1, clicks.intValue)
        // 700 ms is past the 600 ms guard, so the third click counts and the total goes from 1 to
        // 2.
        rule.mainClock.advanceTimeBy(700)
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
        assertEquals(2, clicks.intValue)
    }

    @Test
    fun aPhoneButtonDropsASecondClickInsideTheGuard() {
        rule.setContent { KMaterialTheme { KButton(text = "确定", onClick = { clicks.intValue++ }) } }
        assertClickGuard("确定")
    }

    @Test
    @Config(qualifiers = "television")
    fun aTelevisionButtonAndCardDropASecondClickInsideTheGuard() {
        val cardClicks = mutableIntStateOf(0)
        rule.setContent {
            KMaterialTheme {
                Column {
                    KButton(text = "确定", onClick = { clicks.intValue++ })
                    KCard(onClick = { cardClicks.intValue++ }) { KText(text = "海报") }
                }
            }
        }
        assertClickGuard("确定")
        // The card has its own counter, so its dropped second click is checked apart from the
        // button's clicks.
        rule.onNodeWithText("海报").performClick()
        rule.onNodeWithText("海报").performClick()
        rule.waitForIdle()
        assertEquals(1, cardClicks.intValue)
    }

    @Test
    @Config(qualifiers = "television")
    fun aTelevisionListItemShowsItsSelectedStateAndTakesAClick() {
        rule.setContent {
            KMaterialTheme {
                Column {
                    // The rows add 1 and 10, so a final count of exactly 10 shows that only the
                    // unselected row's click ran.
                    KListItem(selected = true, onClick = { clicks.intValue++ }, headlineContent = { KText(text = "央视") })
                    KListItem(selected = false, onClick = { clicks.intValue += 10 }, headlineContent = { KText(text = "卫视") })
                }
            }
        }
        rule.onNodeWithText("央视").assertIsSelected()
        // assertIsNotSelected needs the Selected property to be present and false, so an
        // unselected row must still expose selection.
        rule.onNodeWithText("卫视").assertIsNotSelected().performClick()
        rule.waitForIdle()
        assertEquals(10, clicks.intValue)
    }

    @Test
    @Config(qualifiers = "television")
    fun aTelevisionLongTextShowsANewTextAfterItsFirstSplit() {
        val text = mutableStateOf("旧简介")
        rule.setContent { KMaterialTheme { KLongDescText(text.value, Modifier) } }
        rule.onNodeWithText("旧简介").assertExists()
        // The text changes after the first one has been shown, and the new text must replace it.
        text.value = "新简介"
        rule.onNodeWithText("新简介").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhoneTopBarDrawsItsBackIconAndALongTextTakesTheCallersModifier() {
        lateinit var view: View
        // The tag sits on the long text inside the bar's content slot, so finding it proves the
        // caller's modifier reached the text node.
        rule.setContent { view = LocalView.current; KMaterialTheme { KTopAppBar(title = "详情") { KLongDescText("简介", Modifier.testTag("desc")) } } }
        rule.onNodeWithTag("desc").assertTextEquals("简介")
        // The test treats the only clickable node as the back button; fetchSemanticsNode fails if
        // more than one node matches.
        val back = rule.onNode(hasClickAction()).fetchSemanticsNode().boundsInRoot
        // The view is drawn on the UI thread into a bitmap of its own size, and native graphics
        // mode gives real pixels.
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { rule.runOnUiThread { view.draw(Canvas(it)) } }
        // Something is drawn inside the back button: not all of its pixels are the bar's colour.
        val pixels = (back.left.toInt() until back.right.toInt()).flatMap { x -> (back.top.toInt() until back.bottom.toInt()).map { y -> image.getPixel(x, y) } }
        assertTrue(pixels.distinct().size > 1)
    }
}
