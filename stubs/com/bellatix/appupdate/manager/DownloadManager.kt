// Stand-in for the outside app-update library (com.bellatix.appupdate), which cannot be had here: only the
// members the app calls. It downloads the configured APK over HTTP into the app's files with progress and,
// with jumpInstallPage, hands the finished file to the installer.
package com.bellatix.appupdate.manager

import android.app.Application
import android.util.Log
import android.widget.Toast
import com.bellatix.appupdate.R
import com.bellatix.appupdate.config.Constant
import com.bellatix.appupdate.listener.OnButtonClickListener
import com.bellatix.appupdate.util.ApkUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadManager private constructor(private val application: Application, val config: DownloadConfig) {

    class DownloadConfig {
        var apkName = ""
        var apkUrl = ""
        var apkSize = ""
        var apkVersionName = ""
        var apkVersionCode = Int.MIN_VALUE
        var apkDescription = ""
        var apkMD5 = ""
        var forcedUpgrade = false
        var jumpInstallPage = true
        var showNotification = true
        var showBgdToast = true
        var onButtonClickListener: OnButtonClickListener? = null
        internal var log = true

        fun enableLog(enable: Boolean) {
            log = enable
        }
    }

    /** What a download reports, on the main thread. */
    interface Listener {
        fun progress(fraction: Float)
        fun done(apk: File)
        fun canceled()
        fun error(e: Throwable)
    }

    private var job: Job? = null
    private var listener: Listener? = null

    val downloading: Boolean get() = job?.isActive == true

    fun download(listener: Listener) {
        if (downloading) return
        this.listener = listener
        if (config.showBgdToast) toast(R.string.app_update_start_download_hint)
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val apk = fetch { fraction -> withContext(Dispatchers.Main) { this@DownloadManager.listener?.progress(fraction) } }
                withContext(Dispatchers.Main) {
                    this@DownloadManager.listener?.done(apk)
                    if (config.jumpInstallPage) ApkUtil.installApk(application, Constant.AUTHORITIES!!, apk)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (config.log) Log.e(TAG, "download failed: ${config.apkUrl}", e)
                withContext(Dispatchers.Main) {
                    if (config.showBgdToast) toast(R.string.app_update_download_error)
                    this@DownloadManager.listener?.error(e)
                }
            }
        }
    }

    private suspend fun fetch(progress: suspend (Float) -> Unit): File {
        val connection = URL(config.apkUrl).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode !in 200..299) throw IllegalStateException("HTTP ${connection.responseCode}")
            val total = connection.contentLengthLong
            val part = File(ApkUtil.downloadDir(application), config.apkName + ".part")
            var read = 0L
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        kotlin.coroutines.coroutineContext.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        if (total > 0) progress(read.toFloat() / total)
                    }
                }
            }
            progress(1f)
            val apk = File(part.parentFile, config.apkName)
            part.renameTo(apk)
            return apk
        } finally {
            connection.disconnect()
        }
    }

    /** Stops a running download and tells the listener. */
    fun cancel() {
        if (!downloading) return
        job?.cancel()
        listener?.canceled()
    }

    /** Stops a running download without telling anyone. */
    fun cancelDirectly() {
        listener = null
        job?.cancel()
    }

    private fun toast(id: Int) = Toast.makeText(application, id, Toast.LENGTH_SHORT).show()

    companion object {
        private const val TAG = "AppUpdate"

        fun config(application: Application, block: DownloadConfig.() -> Unit): DownloadManager {
            Constant.AUTHORITIES = "${application.packageName}.fileProvider"
            return DownloadManager(application, DownloadConfig().apply(block))
        }
    }
}
