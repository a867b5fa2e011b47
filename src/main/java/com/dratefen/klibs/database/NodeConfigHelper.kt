/*
 * Keeps the current node configuration and the URLs derived from it in memory, backed by shared
 * preferences so that they survive restarts. saveNodeConfig checks the incoming config, stores the
 * node URL and a slash-terminated base URL from the chosen media source, picks the TV and media
 * sources, and persists the whole config as JSON. Each getter fills its field from preferences on
 * first use and falls back to a default when the stored value is missing or does not start with
 * "http". Categories are stored per base URL, and onNodeChanged drops the in-memory list so the
 * next read reloads it for the current base URL.
 */
package com.dratefen.klibs.database

import com.google.gson.Gson
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.core.beans.TVChannel
import com.dratefen.core.beans.TVSource
import com.dratefen.klibs.SPUtil
import com.dratefen.klibs.loge
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NodeConfigHelper {

    private const val KEY_NODE_CONFIG_URL = "KEY_NODE_CONFIG_URL"
    private const val KEY_NODE_BASE_URL = "KEY_NODE_BASE_URL"
    private var baseUrl: String? = null
    /**
     * Every base URL change goes through here so that baseUrl and baseUrlFlow stay in step; a null
     * clears the field but leaves the flow's last value.
     */
    private fun setBaseUrl(url: String?) {
        baseUrl = url
        url?.let { _baseUrlFlow.value = it }
    }

    /**
     * Starts at the default so collectors get a URL before any config is saved or read.
     */
    private val _baseUrlFlow = MutableStateFlow("https://www.baidu.com/")
    val baseUrlFlow: StateFlow<String> = _baseUrlFlow.asStateFlow()
    private const val KEY_NODE_CONFIG = "KEY_NODE_CONFIG"
    private const val KEY_NODE_TV_M3U_CONTENT = "KEY_NODE_TV_M3U_CONTENT"
    private var nodeUrl: String? = null
    private var nodeConfig: CurrentNodeConfig? = null
    private var mediaSource: PlaySourcesItem? = null
    private var tvSource: TVSource? = null
    private var categories: List<Category>? = null

    fun saveNodeConfig(config: CurrentNodeConfig) {
        try {
            // Only non-default URLs that start with "http" (any case) are stored; anything else
            // keeps the previous nodeUrl and stored value.
            if (config.nodeConfigUrl.isNotEmpty() && config.nodeConfigUrl != "http://node.provider.example/" && config.nodeConfigUrl.startsWith(
                    "http", true
                )
            ) {
                SPUtil.sharedPreference.edit()
                    .putString(KEY_NODE_CONFIG_URL, config.nodeConfigUrl).apply()
                nodeUrl = config.nodeConfigUrl
            }
            if (config.nodeConfig.sources.isNotEmpty()) {
                // An out-of-range index falls back to the first entry, as mediaSource does below.
                val selectedSource=config.nodeConfig.sources.getOrElse(config.mediaSourceIndex) { config.nodeConfig.sources.first() }

                selectedSource.url?.let {
                    if (it.isNotEmpty() && it.startsWith("http", true)) {
                        setBaseUrl( if (it.endsWith("/")) {
                            it
                        } else {
                            "$it/"
                        })
                        // This is written after setBaseUrl, so the stored value already has the
                        // trailing slash.
                        SPUtil.sharedPreference.edit().putString(KEY_NODE_BASE_URL, baseUrl)
                            .apply()
                    }
                }
            }
            try {
                if (config.nodeConfig.tvSources.isNotEmpty()) {
                    // An index out of range throws, and the catch falls back to the first entry,
                    // or null when the list is empty.
                    tvSource = config.nodeConfig.tvSources[config.tvSourceIndex]
                }
            } catch (e: Exception) {
                tvSource = config.nodeConfig.tvSources.firstOrNull()
            }
            try {
                if (config.nodeConfig.sources.isNotEmpty()) {
                    mediaSource = config.nodeConfig.sources[config.mediaSourceIndex]
                }
            } catch (e: Exception) {
                mediaSource = config.nodeConfig.sources.firstOrNull()
            }

            // The config is replaced even when its URLs were rejected above.
            nodeConfig = config
            SPUtil.sharedPreference.edit().putString(KEY_NODE_CONFIG, Gson().toJson(config))
                .apply()
        } catch (e: Exception) {
            // Any failure is rethrown wrapped, with the original exception as its cause.
            throw Exception(e)
        }
    }

    fun getNodeTvSource(): TVSource? {
        // Resolved once from the stored config; after that the cached source is returned until
        // saveNodeConfig sets a new one.
        if (tvSource == null && getNodeConfig() != null) {
            try {
                tvSource = getNodeConfig()!!.nodeConfig.tvSources[getNodeConfig()!!.tvSourceIndex]
            } catch (e: Exception) {
                tvSource = getNodeConfig()!!.nodeConfig.tvSources.firstOrNull()
            }
        }
        return tvSource
    }

    fun getMediaNodeSource(): PlaySourcesItem? {
        if (mediaSource == null && getNodeConfig() != null) {
            try {
                mediaSource =
                    getNodeConfig()!!.nodeConfig.sources[getNodeConfig()!!.mediaSourceIndex]
            } catch (e: Exception) {
                mediaSource = getNodeConfig()?.nodeConfig?.sources?.firstOrNull()
            }
        }
        return mediaSource
    }

    fun getBaseUrl(): String {
        // On a cold start this reads the saved base URL and uses the default when none is stored.
        if (baseUrl.isNullOrEmpty()) {
            setBaseUrl(SPUtil.sharedPreference.getString(KEY_NODE_BASE_URL,
                "https://www.baidu.com/"
            )?:"https://www.baidu.com/")
        }
        if (baseUrl?.startsWith("http", true) == false) {
            setBaseUrl("https://www.baidu.com/")
        }
        return baseUrl!!
    }

    fun getNodeUrl(): String {
        // Same lazy read and "http" check as getBaseUrl, but with the node provider URL as the
        // default.
        if (nodeUrl.isNullOrEmpty()) {
            nodeUrl =
                SPUtil.sharedPreference.getString(KEY_NODE_CONFIG_URL, "http://node.provider.example/")
                    ?: "http://node.provider.example/"
        }
        if (nodeUrl?.startsWith("http", true) == false) {
            nodeUrl = "http://node.provider.example/"
        }
        return nodeUrl!!
    }

    fun getNodeConfig(): CurrentNodeConfig? {
        if (nodeConfig == null) {
            try {
                val json = SPUtil.sharedPreference.getString(KEY_NODE_CONFIG, "")
                if (!json.isNullOrEmpty()) {
                    // If parsing fails, nodeConfig stays null and the next call tries again.
                    nodeConfig = Gson().fromJson(json, CurrentNodeConfig::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return nodeConfig
    }

    fun saveCategories(categories: List<Category>) {
        this.categories = categories
        // The key includes the base URL, so each node keeps its own category list.
        SPUtil.sharedPreference.edit().putString("_category_" + getBaseUrl(), Gson().toJson(categories))
            .apply()
    }
    fun onNodeChanged() {
        // Clears only the cache; saved lists stay in preferences.
        this.categories = null
    }

    fun getCategories(): List<Category> {
        loge("分类列表: ${categories == null} getbaseurl: ${getBaseUrl()!="https://www.baidu.com/"}")
        // While the base URL is still the default, nothing is read and an empty list is returned.
        if (categories == null && getBaseUrl()!="https://www.baidu.com/") {
            val json = SPUtil.sharedPreference.getString("_category_" + getBaseUrl(), "")
            if (!json.isNullOrEmpty()) {
                try {
                    val list = Gson().fromJson(json, Array<Category>::class.java)
                    this.categories = list.toList()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Corrupt JSON is cached as an empty list and is not re-read until
                    // onNodeChanged or saveCategories.
                    categories = emptyList()
                }
            }
        }
        // Also covers a missing or empty stored value.
        if (categories == null) {
            categories = emptyList()
        }
        loge("分类列表: $categories")
        return categories!!
    }


    fun saveTvM3uContent(content: Map<String, List<TVChannel>>) {
        try {
            // Overwrites the previous content in full; unlike categories, it is not keyed by base
            // URL.
            SPUtil.sharedPreference.edit().putString(KEY_NODE_TV_M3U_CONTENT, Gson().toJson(content)).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 获取 TV M3U 内容
    fun getTvM3uContent(): Map<String, List<TVChannel>> {
        val json = SPUtil.sharedPreference.getString(KEY_NODE_TV_M3U_CONTENT, "") ?: ""
        if (json.isEmpty()) return emptyMap()
        return try {
            // The TypeToken keeps the generic types, so list elements come back as TVChannel
            // objects.
            val type = object : com.google.gson.reflect.TypeToken<Map<String, List<TVChannel>>>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

}
