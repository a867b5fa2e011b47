/*
 * Gates the supplied content behind an update check. The view model's update state is collected in
 * a lifecycle-aware way and drawn inside a KSurface. Loading shows a wait message that depends on
 * whether SPUtil reports a first run. NoUpdate shows the content. NeedUpdate builds a
 * DownloadManager from the state's version config and passes it to UpdateDialog.
 */
package com.dratefen.design.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bellatix.appupdate.manager.DownloadManager
import com.dratefen.design.R
import com.dratefen.design.composables.update.AppUpdateState
import com.dratefen.design.composables.update.AppUpdateViewModel
import com.dratefen.design.composables.update.UpdateDialog
import com.dratefen.klibs.SPUtil
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.kui.KSurface
import com.dratefen.kui.composables.LoadingContent

@Composable
fun HomeEnterContent(model: AppUpdateViewModel = viewModel(), content: @Composable () -> Unit) {
  val uiState by model.uiState.collectAsStateWithLifecycle()
  val context = LocalContext.current
  KSurface {
    when (uiState) {
      is AppUpdateState.Loading -> {
        // The first-run flag is read once and kept across recomposition and saved-state restore,
        // so the loading text stays the same for the whole wait.
        val firstRun = rememberSaveable { SPUtil.isFirstRun() }
        LoadingContent(
            stringResource(
                if (firstRun) R.string.first_run_loading_wait else R.string.loading_wait
            )
        )
      }
      is AppUpdateState.NoUpdate -> content()
      is AppUpdateState.NeedUpdate -> {
        // uiState is a delegated property, so Kotlin cannot smart-cast it inside the when branch,
        // and an explicit cast is needed.
        val appConfig = (uiState as AppUpdateState.NeedUpdate).appConfig
        // The config block is remembered with appConfig as its key, so the same lambda is reused
        // across recompositions until a new appConfig arrives, but DownloadManager.config itself
        // still runs on every recomposition of this branch.
        val manager =
            DownloadManager.config(
                BaseApplication.instance,
                remember<DownloadManager.DownloadConfig.() -> Unit>(appConfig) {
                  {
                    apkVersionCode = appConfig.versionConfig.versionCode
                    // The file name comes from the version code; for example, versionCode 12 gives
                    // "aysy_12.apk".
                    apkName = "aysy_${appConfig.versionConfig.versionCode}.apk"
                    apkUrl = appConfig.versionConfig.downUrl
                    apkVersionName = appConfig.versionConfig.versionName
                    apkSize = appConfig.versionConfig.apkSize
                    apkDescription = appConfig.versionConfig.desc
                    enableLog(false)
                    jumpInstallPage = true
                    showNotification = false
                    showBgdToast = false
                    forcedUpgrade = true
                  }
                },
            )
        // dismiss does nothing, so the update dialog gives no way back to content; content renders
        // only on NoUpdate.
        UpdateDialog(context = context, downloadManager = manager, dismiss = { /* Do nothing */})
      }
    }
  }
}
