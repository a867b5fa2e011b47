/*
 * Tests HomeEnterContent, which checks the update config served by the stub before showing the
 * content it wraps. A version code above the app's opens the update dialog in place of the
 * content; downloading there saves the APK and starts an install intent through a content URI.
 * When the default update host is missing, the dialog still comes from the backup. A version that
 * is not higher shows the content.
 */
package com.dratefen.design.home

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dratefen.StubServerRule
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KMaterialTheme
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HomeEnterContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    private fun showEnter() = rule.setContent { KMaterialTheme { HomeEnterContent { KText(text = "首页内容") } } }

    @Test
    fun aNewerVersionOpensTheUpdateDialogThatDownloadsTheApkAndOffersToInstallIt() {
        // Raising versionCode from 1 to 2 makes the served version newer than the app's.
        server.restart { it.replace("key\tversionCode\t1", "key\tversionCode\t2") }
        showEnter()
        rule.waitUntilAtLeastOneExists(hasText("下载更新"), 20_000)
        rule.onNodeWithText("首页内容").assertDoesNotExist()
        rule.onNodeWithText("下载更新").performClick()
        rule.waitUntilAtLeastOneExists(hasText("点击安装"), 20_000)

        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The downloaded APK is named after version 2 and is 65536 bytes long.
        assertEquals(65536L, File(app.filesDir, "apk/aysy_2.apk").length())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A content scheme means the APK is shared through a provider rather than by a file path.
        assertEquals("content", install.data?.scheme)
    }

    @Test
    fun aFailedDefaultUpdateServerWaitsForTheBackupsAnswer() {
        // Only the backup host is left in the list, and the version is raised, so the dialog can
        // only come from the backup.
        server.restart { it.replace("update.example,update-backup.example", "update-backup.example").replace("key\tversionCode\t1", "key\tversionCode\t2") }
        var shown = false
        rule.setContent { KMaterialTheme { HomeEnterContent { shown = true } } }
        rule.waitUntilAtLeastOneExists(hasText("下载更新"), 20_000)
        // The content lambda never ran, so nothing was shown before the backup answered.
        assertFalse(shown)
    }

    @Test
    fun aVersionNotAboveTheAppsShowsTheContent() {
        showEnter()
        rule.waitUntilAtLeastOneExists(hasText("首页内容"), 20_000)
    }
}
