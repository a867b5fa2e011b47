/*
 * Runs one launch of the app by hand and does not assert anything. The rules start the stub server
 * before the compose rule. The single test sets the screen qualifiers, starts MainActivity, and
 * waits for a settled screen. It then prints every text in every semantics tree and asks PixelCopy
 * for a screenshot, which only arrives once the main looper is idled.
 */
package com.dratefen

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.dratefen.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host part (README, `./start`): the stub server and MainActivity under Robolectric, on a
 * phone or, with -Dlauncher.tv=true, on a television; it lets the app settle, prints the texts on the screen
 * and writes a screenshot under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Order 0 starts the stub server before the compose rule and stops it after that rule.
     */
    @get:Rule(order = 0)
    val server = StubServerRule()

    /**
     * An empty compose rule hosts no activity of its own; it finds the composition that
     * MainActivity sets up.
     */
    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Test
    fun launch() {
        // A missing value, or any value other than "true", gives the phone.
        val tv = System.getProperty("launcher.tv") == "true"
        // The qualifiers are set before launch so that the activity is created with them.
        RuntimeEnvironment.setQualifiers(if (tv) "w960dp-h540dp-land-television-xhdpi" else "w411dp-h891dp-port-xxhdpi")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The wait matches the home, the update dialog or the download progress. runCatching lets
        // a timeout fall through, so the texts are still printed.
        runCatching { rule.waitUntil(20_000) { rule.onAllNodes(hasText("首页") or hasText("下载更新") or hasText("正在下载,请稍候")).fetchSemanticsNodes().isNotEmpty() } }
        // Twenty steps of 100 ms move both the compose clock and real time on by 2 s.
        repeat(20) { rule.mainClock.advanceTimeBy(100); Thread.sleep(100) }

        // generateSequence yields each tree level until a level has no children, so flatten visits
        // every node. With atLeastOneRootRequired = false, a screen without roots gives an empty
        // list.
        val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
        }.flatMap { node -> node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text } }
        println("== Screen texts (" + (if (tv) "television" else "phone") + "):")
        texts.forEach { println("  $it") }

        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The callback is posted to the main looper, and the file is written only on SUCCESS.
            PixelCopy.request(activity.window, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    // The path is relative, so it resolves against the working directory of the
                    // run.
                    val file = File("target/screenshot-" + (if (tv) "tv" else "phone") + ".png")
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("== Screenshot: ${file.absolutePath}")
                }
            }, Handler(Looper.getMainLooper()))
        }
        // Idling the main looper runs the PixelCopy callback before launch() returns.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
