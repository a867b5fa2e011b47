/*
 * Loads the channel list and publishes it as a state flow. On creation and on retry, which first
 * resets to Loading, it emits any cached list from NodeConfigHelper. It then downloads the
 * playlist from the configured source URL, parses it, and caches and publishes a non-empty result.
 * A failed request falls back to the cached list when there is one.
 */
package com.dratefen.design.television

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dratefen.klibs.M3uHelper
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.loge

import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TelevisionViewModel : ViewModel() {

    private val _uiState = MutableStateFlow<TelevisionUIState>(TelevisionUIState.Loading)
    val uiState: StateFlow<TelevisionUIState> = _uiState

    init {
        fetchM3u()
    }

    fun retry() {
        updateState(TelevisionUIState.Loading)
        fetchM3u()
    }

    private fun fetchM3u() {
        viewModelScope.launch {
            val dbM3u = NodeConfigHelper.getTvM3uContent()
            // A cached list is shown at once, and the network refresh below can still replace it.
            if (dbM3u.isNotEmpty()) {
                updateState(TelevisionUIState.Success(dbM3u))
            }

            val m3uUrl = NodeConfigHelper.getNodeTvSource()?.m3uUrl
            // With no source URL nothing more happens, so without a cache the state stays Loading.
            if (m3uUrl.isNullOrEmpty()) {
                return@launch
            }

            try {
                val response = withContext(Dispatchers.IO) {
                    requestText(m3uUrl)
                }
                val m3uData = M3uHelper.parseM3u(response)
                if (m3uData.isNotEmpty()) {
                    NodeConfigHelper.saveTvM3uContent(m3uData)
                    updateState(TelevisionUIState.Success(m3uData))
                } else {
                    // An empty parse reports Error even when a cached list is already on screen.
                    updateState(TelevisionUIState.Error)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed request or parse only surfaces as Error when there was no cached list
                // to show.
                if (dbM3u.isEmpty()) {
                    updateState(TelevisionUIState.Error)
                }
            }
        }
    }

    private suspend fun requestText(url: String, params: Map<String, String> = emptyMap()): String {
        return try {
            KtorClient.client.request {
                this.url {
                    takeFrom(url)
                    params.forEach { (key, value) ->
                        parameters.append(key, value)
                    }
                }
                method = HttpMethod.Get
            }.bodyAsText()
        } catch (e: Exception) {
            loge("Request failed for $url: ${e.message}")
            // Rethrown so the catch in fetchM3u decides the resulting state.
            throw e
        }
    }

    private fun updateState(state: TelevisionUIState) {
        _uiState.value = state
    }

    override fun onCleared() {
        KtorClient.close()
        super.onCleared()
    }
}
