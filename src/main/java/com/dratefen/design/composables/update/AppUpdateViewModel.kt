/*
 * Checks for a newer app version as soon as the view model is created and publishes the outcome
 * through uiState. The request carries the package name, the installed version code and the SDK
 * level, and its JSON reply is parsed into AppConfig and cached in AppCache. If that fails, it
 * retries once against a backup endpoint and then settles on NoUpdate.
 */
package com.dratefen.design.composables.update

import android.os.Build

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bellatix.appupdate.util.ApkUtil
import com.google.gson.Gson
import com.dratefen.core.beans.AppConfig
import com.dratefen.core.AppCache
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.loge

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.takeFrom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AppUpdateViewModel : ViewModel() {
    private val DEFAULT_URL = "https://update.example/"

    /**
     * Stays Loading until a request succeeds or both endpoints fail.
     */
    private val _uiState = MutableStateFlow<AppUpdateState>(AppUpdateState.Loading)
    val uiState: StateFlow<AppUpdateState> = _uiState

    init {
        fetchAppConfig(DEFAULT_URL)
    }

    private fun fetchAppConfig(url: String) {
        viewModelScope.launch {
            try {
                val currentVersionCode =
                    ApkUtil.getVersionCode(BaseApplication.instance)
                val params = mapOf(
                    "app" to BaseApplication.instance.packageName,
                    "sign" to "YOUR_SIGN",
                    "ver" to currentVersionCode.toString(),
                    "sys" to Build.VERSION.SDK_INT.toString()
                )
                // Runs on the IO dispatcher, and the config is cached even when no update follows.
                val response = withContext(Dispatchers.IO) {
                    try {
                        val body = KtorClient.client.get {
                            url {
                                takeFrom(url)
                                params.forEach { (key, value) -> parameters.append(key, value) }
                            }
                        }.bodyAsText()
                        Gson().fromJson(body, AppConfig::class.java)
                    } catch (e: Exception) {
                        loge("Request failed for $url: ${e.message}")
                        // Rethrown so the outer catch either tries the backup endpoint or reports
                        // NoUpdate.
                        throw e
                    }
                }.also { AppCache.appConfig = it }
                // For example, a server code of 12 against an installed 11 gives NeedUpdate, while
                // a server code of 11 or lower gives NoUpdate.
                if (response.versionConfig.versionCode > currentVersionCode) {
                    loge("需要更新,新版:${AppCache.appConfig?.versionConfig?.versionCode}")
                    _uiState.value = AppUpdateState.NeedUpdate(response)
                } else {
                    loge("无需更新,当前版本:${currentVersionCode}")
                    _uiState.value = AppUpdateState.NoUpdate
                }
            } catch (e: Exception) {
                // Only a failed default URL triggers the retry, so at most two requests run, and a
                // failed backup also reports NoUpdate.
                e.printStackTrace()

                // 如果默认链接失败，尝试使用备用链接
                if (url == DEFAULT_URL) fetchAppConfig("https://update-backup.example/")
                else _uiState.value = AppUpdateState.NoUpdate
            }
        }
    }

    override fun onCleared() {
        // Closes the shared client before the normal ViewModel cleanup.
        KtorClient.close()
        super.onCleared()
    }
}
