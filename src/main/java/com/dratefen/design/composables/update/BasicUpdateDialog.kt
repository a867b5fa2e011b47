package com.dratefen.design.composables.update

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.bellatix.appupdate.manager.DownloadManager
import java.io.File

/** The update button's state: an action of [Action] and the downloaded file once there is one. */
data class ButtonState(val action: Int, val file: File? = null)

/**
 * The update dialog's state, driven by the manager's download: idle (or ready to install when an APK
 * is already there), downloading with its progress, then ready to install with the file, canceled or
 * error. Cancelling stops the download and dismisses the dialog.
 */
@Composable
fun BasicUpdateDialog(
    modifier: Modifier,
    context: Context,
    downloadManager: DownloadManager,
    file: File?,
    dismiss: () -> Unit,
    content: @Composable (
        config: DownloadManager.DownloadConfig,
        downloading: () -> Boolean,
        startDownload: () -> Unit,
        cancelDownload: () -> Unit,
        process: Float,
        buttonState: ButtonState,
    ) -> Unit
) {
    var process by remember(downloadManager) { mutableFloatStateOf(if (file != null) 1f else 0f) }
    var buttonState by remember(downloadManager) {
        mutableStateOf(if (file != null) ButtonState(Action.readyInstall, file) else ButtonState(Action.idle))
    }
    val listener = remember(downloadManager) {
        object : DownloadManager.Listener {
            override fun progress(fraction: Float) {
                process = fraction
            }

            override fun done(apk: File) {
                buttonState = ButtonState(Action.readyInstall, apk)
            }

            override fun canceled() {
                buttonState = ButtonState(Action.canceled)
            }

            override fun error(e: Throwable) {
                buttonState = ButtonState(Action.error)
            }
        }
    }
    Box(modifier) {
        content(
            downloadManager.config,
            { downloadManager.downloading },
            {
                process = 0f
                buttonState = ButtonState(Action.downloading)
                downloadManager.download(listener)
            },
            {
                downloadManager.cancel()
                dismiss()
            },
            process,
            buttonState,
        )
    }
}
