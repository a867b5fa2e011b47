/*
 * Shows an app-update dialog. UpdateDialog passes the download manager and any earlier downloaded
 * APK to BasicUpdateDialog, which returns the config, download callbacks, progress and button
 * state to UpdateDialogContent. The content draws a header image, a title, the size, an error
 * line, one action button, a progress bar while downloading, and the description. The button and
 * the television auto-start both go through onConfirm, which installs the APK when the state is
 * readyInstall with a file, and otherwise starts a download unless one is already running.
 */
package com.dratefen.design.composables.update

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.bellatix.appupdate.config.Constant
import com.bellatix.appupdate.manager.DownloadManager
import com.bellatix.appupdate.util.ApkUtil
import com.dratefen.design.R
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KElevatedButton
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType
import java.io.File

/**
 * The file default is recomputed on each call that omits it, by looking up a stored APK that
 * matches the config's apkMD5, so a finished earlier download can be offered for install at once.
 */
@Composable
fun UpdateDialog(
    modifier: Modifier = Modifier,
    context: Context,
    downloadManager: DownloadManager,
    file: File? = ApkUtil.findBackDownloadApk(context, downloadManager.config.apkMD5),
    isThirdApp: Boolean = false,
    dismiss: () -> Unit
) {
    // When forcedUpgrade is true, both dismiss flags become false, so back press and outside taps
    // cannot close the dialog.
    BasicUpdateDialog(
        modifier,
        context,
        downloadManager,
        file,
        dismiss
    ) { config, downloading, startDownload, cancelDownload, process, buttonState ->
        UpdateDialogContent(
            config,
            properties = DialogProperties(
                dismissOnBackPress = !config.forcedUpgrade,
                dismissOnClickOutside = !config.forcedUpgrade
            ),
            dismiss = dismiss,
            downloading = downloading,
            startDownload = startDownload,
            cancelDownload = cancelDownload,
            process = process,
            state = buttonState,
            isThirdApp = isThirdApp
        )
    }
}

// Button actions: 1 = enter, 2 = downloading, 4 = downloaded, 6 = error
@Composable
private fun UpdateDialogContent(
    config: DownloadManager.DownloadConfig,
    properties: DialogProperties = DialogProperties(),
    dismiss: () -> Unit,
    downloading: () -> Boolean,
    startDownload: () -> Unit,
    cancelDownload: () -> Unit,
    process: Float,
    state: ButtonState,
    isThirdApp: Boolean = false
) {
    // Remembered so the same requester survives recomposition; the button attaches it and the
    // state effect below uses it.
    val focusRequester = remember { FocusRequester() }

    BasicAlertDialog(onDismissRequest = dismiss, properties = properties) {
        Column(
            Modifier.background(
                Color.Transparent,
                shape = RoundedCornerShape(topEnd = 16.dp, topStart = 16.dp)
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top // 居顶部
        ) {

            Image(
                painter = painterResource(id = R.drawable.app_update_dialog_default),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                alignment = Alignment.TopCenter,
                contentScale = ContentScale.FillWidth,
            )

            Column(
                modifier = Modifier
                    .background(
                        Color.White,
                        shape = RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)
                    )
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
            ) {

                // On television the title always shows the waiting text whatever the state,
                // because the launch effect below starts the download without a tap.
                KText(
                    modifier = Modifier.fillMaxWidth(),
                    text = if (isTelevision()) "正在下载,请稍候" else "哇! 有更新! Ver:${config.apkVersionName}",
                    textAlign = TextAlign.Center,
                    style = KType.titleLarge,
                    color = Color.Black
                )

                // Null, empty and whitespace-only sizes are all skipped, so " " shows no size row.
                config.apkSize.let {
                    if (!it.isNullOrEmpty() && !it.isBlank())
                        KText(text = "更新大小：${it}", color = Color.Black)
                }
                // In the error state the button is enabled and reads as a download button, so
                // tapping it retries through onConfirm.
                if (state.action == Action.error) {
                    KText(
                        modifier = Modifier.fillMaxWidth(),
                        text = "下载出错，请检查网络后重试",
                        textAlign = TextAlign.Center,
                        color = KColorScheme.onError,
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Disabled while downloading; the label follows the state: downloading gives
                    // the wait text, readyInstall the install text, and any other state the
                    // download text.
                    KElevatedButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        enabled = state.action != Action.downloading,
                        text = if (state.action == Action.downloading) "下载中, 请稍候"
                        else if (state.action == Action.readyInstall) "点击安装"
                        else "下载更新"
                    ) {
                        // The application instance is passed as the context for installing, not
                        // the context given to UpdateDialog.
                        onConfirm(state, config, downloading, startDownload, BaseApplication.instance)
                    }
                }
                if (state.action == Action.downloading)
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        LinearProgressIndicator(
                            progress = { process },
                            modifier = Modifier.fillMaxWidth()
                        )
                        // Progress is read as a 0 to 1 fraction and truncated, so 0.437 gives 43.7
                        // and shows "43%".
                        KText(
                            text = "${(process * 100).toInt()}%",
                            color = KColorScheme.primary
                        )
                    }

                LazyColumn(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    item {
                        // A literal backslash followed by n in the description is turned into a
                        // real line break; isThirdApp only swaps the prefix label.
                        KText(
                            text = (if (isThirdApp) "下载链接:"
                            else "更新描述：") + config.apkDescription.replace("\\n", "\n"),
                            color = Color.Black,
                            modifier = Modifier.padding(vertical = 16.dp),
                        )
                    }
                }
            }

            // Keyed on Unit, so it runs once when the content enters composition; on television
            // with an idle state it confirms at once, which takes the download branch because idle
            // is not readyInstall.
            LaunchedEffect(key1 = Unit) {
                if (isTelevision() && state.action == Action.idle) {
                    onConfirm(state, config, downloading, startDownload, BaseApplication.instance)
                }
            }

            // Reruns on every state change; focus is requested only when the button is enabled,
            // and requestFocus can throw if the requester is not yet attached, so the exception is
            // caught and printed.
            LaunchedEffect(key1 = state.action) {
                if (state.action != Action.downloading)
                    try {
                        focusRequester.requestFocus()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
            }
        }
    }
}

/**
 * Chooses between installing and downloading from the button state, and tells the config's click
 * listener which branch ran.
 */
private fun onConfirm(
    buttonState: ButtonState,
    config: DownloadManager.DownloadConfig,
    downloading: () -> Boolean,
    startDownload: () -> Unit,
    context: Context
) {
    //如果文件为空，则执行下载
    if (buttonState.file != null && buttonState.action == Action.readyInstall) {
        // The listener gets 0 on the install branch and 2 on the download branch.
        config.onButtonClickListener?.onButtonClick(0)
        // When jumpInstallPage is true only the listener is notified, so the install is left to
        // it; otherwise Constant.AUTHORITIES must be set, or the non-null assertion throws.
        if (!config.jumpInstallPage)
            ApkUtil.installApk(
                context,
                Constant.AUTHORITIES!!,
                buttonState.file
            )
    } else {
        config.onButtonClickListener?.onButtonClick(2)
        // Checking downloading() first keeps repeated taps or a re-run effect from starting a
        // second download.
        if (!downloading()) {
            startDownload()
        }
    }
}
