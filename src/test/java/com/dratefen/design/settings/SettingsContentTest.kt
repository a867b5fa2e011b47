/*
 * Tests the settings screens. On a phone it covers fetching a node by URL and switching sources,
 * the error for a bad URL, opening the download site, and clearing history. It also covers going
 * back from a source view to the list without leaving. On a television, TVSettingContent with its
 * SettingViewModel takes the private key, flips two stored switches and downloads a sent APK. One
 * test checks that UdpHelper's restart ends a sleeping broadcast loop. Private fields are set by
 * reflection so that the UDP broadcast stays on loopback.
 */
package com.dratefen.design.settings

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dratefen.StubServerRule
import com.dratefen.core.AppCache
import com.dratefen.core.beans.AppConfig
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.core.beans.VersionConfig
import com.dratefen.klibs.NetInfo
import com.dratefen.klibs.SPUtil
import com.dratefen.klibs.UdpHelper
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.kui.theme.KMaterialTheme
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    @Test
    fun aPhoneFetchesANodeByItsUrlAndSavesThePickedSource() {
        // A phone layout of settings, with no way out but onBackPress.
        rule.setContent { KMaterialTheme { SettingsScreenContent(onBackPress = {}) } }
        rule.onNodeWithText("播放源").performClick()
        // The node URL goes into the only text field of the play-source view.
        rule.onNode(hasSetTextAction()).performTextInput("http://node.example/")
        rule.onNodeWithText("获取配置").performClick()
        waitFor("Line Two")
        rule.onNodeWithText("Line Two").performClick()
        rule.waitForIdle()
        // Picking Line Two makes its URL the base URL.
        assertEquals("http://api2.example/provide/vod/", NodeConfigHelper.getBaseUrl())
        // The last toast confirms the switch.
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPhoneShowsTheRequestErrorForAnUrlThatIsNotValid() {
        rule.setContent { KMaterialTheme { SettingsScreenContent(onBackPress = {}) } }
        rule.onNodeWithText("播放源").performClick()
        // A string that is not a URL fails the request and shows the address error.
        rule.onNode(hasSetTextAction()).performTextInput("not a url")
        rule.onNodeWithText("获取配置").performClick()
        waitFor("获取配置失败，请检查地址")
    }

    @Test
    fun aPhoneOpensTheDownloadSiteAndClearsTheHistory() {
        // A version config with 1.0.0 gives the "Version 1.0.0" line, and the site URL is what the
        // download entry opens.
        AppCache.appConfig = AppConfig(null, "http://site.example/", "", VersionConfig(1, "1.0.0", "", "", ""))
        // One history row exists, so clearing it has something to remove.
        runBlocking { AppDatabase.getMediaHistoryRepository().addHistory(MediaHistoryInfo(vod_id = "1", sourceUrl = "http://api.example/provide/vod/")) }
        rule.setContent { KMaterialTheme { SettingsScreenContent(onBackPress = {}) } }
        rule.onNodeWithText("Version 1.0.0").assertExists()
        rule.onNodeWithText("电视版下载").performClick()
        // The download entry starts a view intent carrying the site URL.
        val site = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("http://site.example/", site.dataString)

        // Opens the history dialog with its "删除" button.
        rule.onNodeWithText("观看历史").performClick()
        // Room's work waits until the test runs it: till then no toast, and the dialog stays. It runs on a thread
        // with a looper, as this test's coroutines go on where that work ends, and a toast needs one.
        val pending = mutableListOf<Runnable>()
        // Disk IO runnables are queued in pending instead of run, and main-thread posts run
        // inline. isMainThread compares loopers, so calls on the helper thread count as off the
        // main thread.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) { pending += runnable }
            override fun postToMainThread(runnable: Runnable) { runnable.run() }
            override fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
        })
        try {
            // The delete queues Room's work, which waits in pending.
            rule.onNodeWithText("删除").performClick()
            assertNotEquals("已清除", ShadowToast.getTextOfLatestToast())
            // While the work waits there is no toast and the dialog stays open.
            rule.onNodeWithText("删除").assertExists()
            // The loop runs until pending is empty, so runnables queued while others run are also
            // executed; join waits for all of them.
            thread { Looper.prepare(); while (pending.isNotEmpty()) pending.removeAt(0).run() }.join()
        } finally {
            // The finally block puts Room back on its own executor even if an assertion fails.
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
        // The toast comes after the queued work ends and the coroutine resumes, so it is polled
        // for.
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "已清除" }
        assertTrue(runBlocking { AppDatabase.getMediaHistoryRepository().getAllHistory("http://api.example/provide/vod/").isEmpty() })
    }

    @Test
    fun aPhoneGoesBackFromTheSourceViewsToTheList() {
        var left = false
        lateinit var back: OnBackPressedDispatcher
        rule.setContent {
            // The dispatcher is captured from the composition so that a system back can be sent to
            // the screen.
            back = LocalOnBackPressedDispatcherOwner.current!!.onBackPressedDispatcher
            KMaterialTheme { SettingsScreenContent(onBackPress = { left = true }) }
        }
        // Opens the TV source view.
        rule.onNodeWithText("电视源").performClick()
        // The top bar's back button is the one clickable without a text.
        rule.onNode(hasClickAction() and !hasText("", substring = true)).performClick()
        // The list's history entry shows that the top bar's back returned to the list.
        rule.onNodeWithText("观看历史").assertExists()
        rule.onNodeWithText("播放源").performClick()
        waitFor("获取配置")
        // A system back from the play-source view returns to the list.
        rule.runOnUiThread { back.onBackPressed() }
        rule.onNodeWithText("观看历史").assertExists()
        // onBackPress was not called, so the screen itself was not left.
        assertFalse(left)
    }

    /** The TV panel's UDP broadcast is kept on this machine: the device's address is loopback. */
    private fun keepUdpOnLoopback() {
        // Both addresses of the NetInfo are loopback, so broadcasts never leave this machine.
        UdpHelper::class.java.getDeclaredField("netInfo").apply { isAccessible = true }
            .set(UdpHelper, NetInfo(InetAddress.getLoopbackAddress(), InetAddress.getLoopbackAddress()))
    }

    /**
     * Keeps UDP on loopback and saves a node with the private key "stub-private-key" and one play
     * source. It then composes the television settings with the given model.
     */
    private fun showTvSettings(model: SettingViewModel) {
        keepUdpOnLoopback()
        NodeConfigHelper.saveNodeConfig(
            CurrentNodeConfig("http://node.example/", 0, 0, NodeConfig("stub-private-key", arrayListOf(PlaySourcesItem(url = "http://api.example/provide/vod/"))))
        )
        rule.setContent { KMaterialTheme { TVSettingContent(model) } }
    }

    @Test
    fun aRestartEndsTheBroadcastLoopThatWasSleeping() {
        keepUdpOnLoopback()
        // The first start begins the broadcast loop, and 300 ms lets it reach its sleep before it
        // is stopped.
        runBlocking { UdpHelper.startBroadcastingDeviceInfo {} }
        Thread.sleep(300)
        UdpHelper.stopAllUdp()
        // The ports are held here, so the new start's loops cannot bind: only the sleeping loop could send.
        val held = listOf(DatagramSocket(UdpHelper.SOCKET_PORT), DatagramSocket(UdpHelper.SOCKET_PORT_Backup))
        // This start cannot bind its ports while they are held.
        runBlocking { UdpHelper.startBroadcastingDeviceInfo {} }
        Thread.sleep(300)
        val sent = AtomicInteger()
        @Suppress("UNCHECKED_CAST")
        val sockets = UdpHelper::class.java.getDeclaredField("broadcastSocketMap").apply { isAccessible = true }.get(UdpHelper) as MutableMap<Int, DatagramSocket>
        // An unbound socket whose send only counts calls, so any send by a live loop would show
        // here.
        sockets[UdpHelper.SOCKET_PORT] = object : DatagramSocket(null as SocketAddress?) {
            override fun send(p: DatagramPacket) { sent.incrementAndGet() }
        }
        // 5.5 s gives a loop that was asleep time to wake and reach send.
        Thread.sleep(5_500)
        UdpHelper.stopAllUdp()
        held.forEach { it.close() }
        // No send shows that the old loop ended with the restart.
        assertEquals(0, sent.get())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionTakesThePrivateKeyAndFlipsItsCards() {
        val model = SettingViewModel()
        showTvSettings(model)
        // Opens the mode entry, where the key is asked for.
        rule.onNodeWithText("模式").performSemanticsAction(SemanticsActions.OnClick)
        rule.runOnUiThread { model.onPrivateKeyEntered("wrong") }
        // A wrong key shows an error that quotes it, and private mode stays off.
        waitFor("输入的“wrong”有误，请重新输入")
        assertFalse(AppCache.isPrivateMode)
        rule.runOnUiThread { model.onPrivateKeyEntered("stub-private-key") }
        // The right key turns private mode on, which the check polls for.
        rule.waitUntil(5_000) { AppCache.isPrivateMode }

        val autoTv = SPUtil.getAutoTv()
        rule.onNodeWithText("启动后直接播放电视").performSemanticsAction(SemanticsActions.OnClick)
        // Each click flips the stored value, compared against its value before.
        assertEquals(!autoTv, SPUtil.getAutoTv())
        // The auto boot entry is scrolled to first so it is laid out before it is clicked.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("开机自启动"))
        val autoBoot = SPUtil.getAutoBootRun()
        rule.onNodeWithText("开机自启动").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(!autoBoot, SPUtil.getAutoBootRun())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionDownloadsTheSentApkAndOffersToInstallIt() {
        val model = SettingViewModel()
        showTvSettings(model)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("远程安装"))
        rule.onNodeWithText("远程安装").performSemanticsAction(SemanticsActions.OnClick)
        // The URL goes through the model as if it had been sent to the device.
        rule.runOnUiThread { model.onApkUrlEntered("http://media.example/apk/app-1.1.0.apk") }
        waitFor("http://media.example/apk/app-1.1.0.apk")
        rule.onNodeWithText("下载安装").performClick()
        waitFor("点击安装")
        // The dialog still shows the source link next to the install button.
        rule.onNodeWithText("下载链接:http://media.example/apk/app-1.1.0.apk").assertExists()
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent carries the APK MIME type and a content URI.
        assertTrue(install.data.toString().startsWith("content://"))
    }
}
