// Stand-in for the outside app-update library (com.bellatix.appupdate): version code, a finished APK already
// downloaded, and the install step through the FileProvider (paths in R.xml.app_update_file).
package com.bellatix.appupdate.util

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File
import java.security.MessageDigest

object ApkUtil {
    fun getVersionCode(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    /** The folder downloads go to. */
    fun downloadDir(context: Context) = File(context.filesDir, "apk").apply { mkdirs() }

    /** An APK downloaded before whose MD5 is the given one; none for an empty MD5. */
    fun findBackDownloadApk(context: Context, md5: String): File? {
        if (md5.isEmpty()) return null
        return downloadDir(context).listFiles()?.firstOrNull { it.isFile && md5(it).equals(md5, ignoreCase = true) }
    }

    private fun md5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input -> digest.update(input.readBytes()) }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Hands the APK to the package installer. */
    fun installApk(context: Context, authorities: String, apk: File) {
        val uri = FileProvider.getUriForFile(context, authorities, apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
