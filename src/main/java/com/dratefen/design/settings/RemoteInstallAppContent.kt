/*
 * Shows the APK link held by the view model and lets the user download and install it through an
 * update dialog. The link is collected from viewModel.apkUrl, and a DownloadManager is configured
 * for it and rebuilt whenever the link changes. The button checks the link and raises the
 * isShowDownload flag, which shows UpdateDialog; closing the dialog cancels the download and
 * lowers the flag. Two back handlers share the back key: one closes the dialog and the other
 * closes the whole screen.
 */
package com.dratefen.design.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text

import com.bellatix.appupdate.manager.DownloadManager
import com.dratefen.design.R
import com.dratefen.design.composables.update.UpdateDialog
import com.dratefen.klibs.AnalyticsUtil
import com.dratefen.klibs.loge
import com.dratefen.klibs.showToast
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.kui.KButton
import com.dratefen.kui.theme.KType

@Composable
fun RemoteInstallAppContent(viewModel: SettingViewModel, showRemoteAppInstallModel: MutableState<Boolean>) {
    // The caller owns this flag, so setting it false closes the whole screen rather than just the
    // dialog.
    BackHandler(showRemoteAppInstallModel.value) { showRemoteAppInstallModel.value = false }
    val context = LocalContext.current
    val apkUrl = viewModel.apkUrl.collectAsStateWithLifecycle()
    val focusRequester = remember { FocusRequester() }
    /**
     * 下载apk
     */
    val isShowDownload = remember { mutableStateOf(false) }

    // Keyed on the link, so a new link yields a newly configured manager. A null link gives
    // apkName "null" and an empty apkUrl, because null?.hashCode() is null and null.toString() is
    // "null".
    val manager = remember(apkUrl.value) {
        DownloadManager.config(BaseApplication.instance) {
            enableLog(false)
            jumpInstallPage = true
            showNotification = false
            showBgdToast = false
            forcedUpgrade = false
            apkName = apkUrl.value?.hashCode().toString()
            this.apkUrl = apkUrl.value ?: ""
            apkDescription = apkUrl.value ?: ""
        }
    }
    loge("manager = $manager")

    // Registered after the screen-level handler. While the dialog is open this later, enabled
    // callback gets back presses first, so back closes the dialog before the screen.
    BackHandler(isShowDownload.value) { isShowDownload.value = false }

    Column(modifier = Modifier.fillMaxSize().background(color = Color.Black).padding(16.dp),
           verticalArrangement = Arrangement.Center,
           horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(R.string.settings_remote_install_app_content_tip), textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))

        Box(Modifier.background(Color.White, RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center){
            Text(text = apkUrl.value ?: "", modifier = Modifier.padding(16.dp).fillMaxWidth(),  color = Color(0xFFFB5B03), style = KType.bodyLarge)
        }
        Spacer(Modifier.height(32.dp))
        KButton(
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 0.dp).focusRequester(focusRequester),
            text = stringResource(R.string.settings_remote_install_app_content_btn)) {
            // Only links passing the prefix check open the dialog and log the analytics event;
            // anything else gets a toast.
            if (apkUrl.value.isValidUrl()) {
                isShowDownload.value = true
                AnalyticsUtil.onEvent("RemoteInstallApk")
            }
            else { showToast("链接不正确") }
        }
        // Unit key runs this only on first composition, giving the button initial D-pad focus.
        LaunchedEffect(key1 = Unit) {
            focusRequester.requestFocus()
        }

        if (isShowDownload.value) {
            UpdateDialog(context = context,
                         downloadManager = manager,
                         isThirdApp = true) { manager.cancelDirectly(); isShowDownload.value = false }
        }
    }
}

private fun String?.isValidUrl(): Boolean {
    return this?.startsWith("http")?:false
}
