// Stand-in for the outside app-update library (com.bellatix.appupdate), which cannot be had here: only the
// members the app calls. DownloadManager.config sets the FileProvider authority.
package com.bellatix.appupdate.config

object Constant {
    /** The FileProvider authority an APK is handed to the installer through. */
    var AUTHORITIES: String? = null
}
