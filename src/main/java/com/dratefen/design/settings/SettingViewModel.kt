/*
 * Holds the settings screen's state as StateFlows: the load state, the node config URL, and the
 * APK URL and private key text typed by the user. onUrlChanged checks a URL against a regex, and
 * loadAppConfig then fetches it on the IO dispatcher with the app version code as the "ver" query
 * parameter. It parses the JSON body into a NodeConfig and publishes Success when sources is
 * non-empty, and Error otherwise. A request or parse exception also ends in Error. When the
 * ViewModel is cleared, it stops UDP and calls KtorClient.close().
 */
package com.dratefen.design.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bellatix.appupdate.util.ApkUtil
import com.google.gson.Gson
import com.dratefen.core.beans.NodeConfig
import com.dratefen.klibs.UdpHelper
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.loge
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SettingViewModel : ViewModel() {
    private val _uiState = MutableStateFlow<AppConfigState>(AppConfigState.Loading)
    val uiState: StateFlow<AppConfigState> = _uiState

    private val _configUrl = MutableStateFlow(NodeConfigHelper.getNodeUrl())
    val configUrl: StateFlow<String> = _configUrl

    private val _apkUrl = MutableStateFlow("请发送APK下载链接,如:https://www.x.com/tv.apk")
    val apkUrl: StateFlow<String> = _apkUrl

    private val _privateKey = MutableStateFlow("")
    val privateKey: StateFlow<String> = _privateKey

    fun onPrivateKeyEntered(keyWord: String) {
        _privateKey.value = keyWord
    }

    fun onApkUrlEntered(url: String) {
        _apkUrl.value = url
    }

    fun onUrlChanged(url: String) {
        if (isValidUrl(url)) {
            _uiState.value = AppConfigState.Loading
            loadAppConfig(url)
        } else {
            _uiState.value = AppConfigState.Error
        }
    }

    private fun loadAppConfig(url: String) {
        // configUrl is set before the request runs, so it shows the attempted URL even when
        // loading then fails.
        _configUrl.value = url
        viewModelScope.launch {
            try {
                val queryMap = mapOf("ver" to ApkUtil.getVersionCode(BaseApplication.instance).toString())
                // GET request with the query parameters, body parsed as JSON on the IO dispatcher
                val bean: NodeConfig = withContext(Dispatchers.IO) {
                    try {
                        val builder = HttpRequestBuilder()
                        builder.url {
                            takeFrom(url)
                            for ((key, value) in queryMap) {
                                parameters.append(key, value)
                            }
                        }
                        builder.method = HttpMethod.Get
                        val response = HttpStatement(builder, KtorClient.client).execute()
                        val body = response.bodyAsText()
                        Gson().fromJson(body, NodeConfig::class.java)
                    } catch (e: Exception) {
                        loge("Request failed for $url: ${e.message}")
                        // Rethrown so that the outer catch sets the Error state; this catch only
                        // logs the URL and the message.
                        throw e
                    }
                }
                // A response that parses but has an empty sources list still counts as a failure.
                if (bean.sources.isNotEmpty()) {
                    _uiState.value = AppConfigState.Success(bean)
                } else {
                    _uiState.value = AppConfigState.Error
                }
            } catch (e: Exception) {
                // 错误处理
                e.printStackTrace()
                _uiState.value = AppConfigState.Error
            }
        }
    }

    private fun isValidUrl(url: String): Boolean {
        // 使用正则表达式验证 URL 是否有效
        val regex = "^(https?://)([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(.*)?$".toRegex()
        return url.matches(regex)
    }

    override fun onCleared() {
        UdpHelper.stopAllUdp()

        KtorClient.close()
        super.onCleared()
    }
}
