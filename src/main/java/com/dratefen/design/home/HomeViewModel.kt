/*
 * Drives the home screen through one StateFlow of HomeUIState. Startup shows any cached categories
 * and history, then fetches the node configuration, saves it, and loads the home data from the
 * node's base URL. The category list loads first. Recent updates and watch history then load in
 * their own coroutines, and each result is merged into whatever Success state is current when it
 * arrives. Several coroutines write the same flow, so the merge steps check for Success before
 * they copy fields. A failure on the default node address retries once on the backup address.
 */
package com.dratefen.design.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bellatix.appupdate.util.ApkUtil
import com.dratefen.core.Constants.IPTV_TYPE_ID
import com.dratefen.core.Constants.WATCH_HISTORY_UPDATE_LIMIT
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.MediaListResponse
import com.dratefen.core.beans.NodeConfig
import com.dratefen.design.R
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.klibs.categoryPrivateFilter
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.database.CategoryList
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.historyPrivateFilter
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.loge
import com.dratefen.klibs.mediaPrivateFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes a single read-only state flow to the screen; every loader below replaces the whole
 * HomeUIState value rather than mutating it.
 */
class HomeViewModel : ViewModel() {
    private val _uiState = MutableStateFlow<HomeUIState>(HomeUIState.Loading)
    val uiState: StateFlow<HomeUIState> = _uiState
    /**
     * Used only as the fallback after the default node address fails; the saved config records the
     * default address in its place, so later retries start from the default again.
     */
    private val backUrl = "http://backup-node.example/"

    /**
     * The cache coroutine runs on IO while the config fetch starts on the main dispatcher; the
     * cache only writes when no Success has been set, so whichever finishes later cannot hide
     * fetched data.
     */
    init {
        _uiState.value = HomeUIState.Loading
        useLocalCache() // 先使用缓存
        fetchMediaConfig(NodeConfigHelper.getNodeUrl())
    }

    // 使用本地缓存
    private fun useLocalCache() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The cache path is skipped entirely when the stored config has no TV source,
                // leaving the screen on Loading until the network answers.
                if (NodeConfigHelper.getNodeTvSource() == null) {
                    return@launch
                }
                // 使用缓存
                loge("使用缓存")

                // A history row whose mediaItem is null makes the unwrap throw, which lands in the
                // catch below and leaves the state untouched.
                val cached = HomeUIState.Success(
                    true,
                    addTvCategory(NodeConfigHelper.getCategories().categoryPrivateFilter()),
                    null,
                    getAllHistory().map { it.mediaItem!! },
                    totalMediaCount = 0
                )
                // The cache only stands in while loading: a result fetched meanwhile is not replaced.
                if (_uiState.value !is HomeUIState.Success) _uiState.value = cached
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 重试获取节点列表
    fun retryFetchNode() {
        // Restarts the whole chain: node config, then categories, recent updates and history.
        fetchMediaConfig(NodeConfigHelper.getNodeUrl())
    }

    // 重试获取首页数据
    fun retryFetchHome() {
        // Skips the node config and reloads only categories, recent updates and history from the
        // saved base URL.
        fetchHomeData(NodeConfigHelper.getBaseUrl())
    }

    // 获取媒体配置
    private fun fetchMediaConfig(url: String) {
        viewModelScope.launch {
            try {
                _uiState.value = HomeUIState.Loading
                // The app's version code is sent as the ver query parameter.
                val mediaNode = KtorClient.getResponse<NodeConfig>(
                    url,
                    mapOf("ver" to ApkUtil.getVersionCode(BaseApplication.instance).toString())
                )
                // Indices stay 0 unless the same node is refreshed; for example a saved media
                // index of 3 against a new list of 2 sources falls back to 0.
                var mediaIndex = 0
                var tvIndex = 0

                // 如果是主动切换节点（即URL不同），重置索引为0
                if (NodeConfigHelper.getNodeUrl() == url || (NodeConfigHelper.getNodeUrl() == "http://node.example/" && url == backUrl)) {
                    // With no saved config both indices stay 0 even for the same node.
                    NodeConfigHelper.getNodeConfig()?.let {
                        // 保持原有索引，但确保不超出新节点的列表大小
                        mediaIndex =
                            if (mediaNode.sources.isNotEmpty() && it.mediaSourceIndex < mediaNode.sources.size) it.mediaSourceIndex else 0
                        tvIndex =
                            if (mediaNode.tvSources.isNotEmpty() && it.tvSourceIndex < mediaNode.tvSources.size) it.tvSourceIndex else 0
                    }
                }
                // 配置文件更新
                NodeConfigHelper.saveNodeConfig(
                    CurrentNodeConfig(
                        if (url == backUrl) "http://node.example/" else url,
                        mediaIndex,
                        tvIndex,
                        mediaNode
                    )
                )
                // 用更新后的缓存刷新界面
                useLocalCache()
                // 获取首页数据
                fetchHomeData(NodeConfigHelper.getBaseUrl())
            } catch (e: Exception) {
                // Only failures of the config request and save reach here; fetchHomeData runs in
                // its own coroutine, so its errors are handled there.
                e.printStackTrace()
                // 如果是默认地址，则尝试使用备用地址
                if (url == "http://node.example/") {
                    // The backup attempt uses a different URL, so a second failure takes the else
                    // branch instead of retrying again.
                    fetchMediaConfig(backUrl)
                } else if (_uiState.value is HomeUIState.Loading || _uiState.value is HomeUIState.HomeError) {
                    // A Success already shown from the cache is left in place; ConfigError only
                    // replaces Loading or HomeError.
                    _uiState.value = HomeUIState.ConfigError
                }
            }
        }
    }

    // 获取首页数据
    private fun fetchHomeData(apiUrl: String) {
        // Cached categories are read before the request so the catch below can tell whether
        // anything was shown.
        viewModelScope.launch {
            // 重置状态为加载中
            _uiState.value = HomeUIState.Loading

            // 先检查是否有缓存的分类数据
            val cachedCategories = NodeConfigHelper.getCategories()
            // Cached categories are shown before the request. If the request then fails, the
            // cached list stays. With an empty cache the failure shows HomeError.
            if (cachedCategories.isNotEmpty()) {
                // 如果有缓存数据，先显示缓存数据
                _uiState.value = HomeUIState.Success(
                    categoryList = addTvCategory(cachedCategories.categoryPrivateFilter()),
                    recentMediaList = null,
                    historyMediaList = null,
                    totalMediaCount = 0
                )
            }

            try {
                // 在IO线程执行网络请求获取分类
                val categoryResponse = KtorClient.getResponse<CategoryList>(apiUrl, mapOf("ac" to "list"))

                // 更新UI显示分类
                _uiState.value = HomeUIState.Success(
                    categoryList = addTvCategory(categoryResponse.getCategoryList().categoryPrivateFilter()),
                    recentMediaList = null,
                    historyMediaList = null,
                    totalMediaCount = 0
                )

                // 保存分类到缓存
                NodeConfigHelper.saveCategories(categoryResponse.getCategoryList())

                // 加载最新更新的数据
                fetchRecentUpdateData { recentResponse ->
                    // A retry may have reset the state meanwhile; its own load shows the result.
                    if (_uiState.value !is HomeUIState.Success) return@fetchRecentUpdateData
                    // 更新UI显示最新更新
                    _uiState.value = HomeUIState.Success(
                        categoryList = (_uiState.value as HomeUIState.Success).categoryList,
                        recentMediaList = recentResponse.list,
                        historyMediaList = (_uiState.value as HomeUIState.Success).historyMediaList,
                        totalMediaCount = recentResponse.total
                    )
                }

                // 加载历史记录数据
                fetchHistoryData { historyData ->
                    if (_uiState.value !is HomeUIState.Success) return@fetchHistoryData
                    // 更新UI显示历史记录
                    _uiState.value = HomeUIState.Success(
                        categoryList = (_uiState.value as HomeUIState.Success).categoryList,
                        recentMediaList = (_uiState.value as HomeUIState.Success).recentMediaList,
                        historyMediaList = historyData,
                        totalMediaCount = (_uiState.value as HomeUIState.Success).totalMediaCount
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // With a non-empty cache the failure is silent and the cached categories shown
                // above remain on screen.
                if (cachedCategories.isEmpty()) _uiState.value = HomeUIState.HomeError
            }
        }
    }

    // 添加TV分类
    private fun addTvCategory(categoryList: List<Category>): List<Category> {
        // Copies the list before inserting, so the caller's list is not changed; for example [A,
        // B] becomes [TV, A, B] when a TV source exists.
        return if (NodeConfigHelper.getNodeTvSource() == null) categoryList else categoryList.toMutableList().apply {
            add(
                0,
                Category(BaseApplication.instance.getString(R.string.tv_category_name), IPTV_TYPE_ID, 0)
            )
        }
    }

    // 获取最新更新的影视数据
    private fun fetchRecentUpdateData(callback: (response: MediaListResponse) -> Unit) {
        // Requests the first 20 detailed items; the response total becomes totalMediaCount.
        viewModelScope.launch {
            try {
                // 在IO线程执行网络请求获取最新更新
                val response = KtorClient.getResponse<MediaListResponse>(
                    NodeConfigHelper.getBaseUrl(),
                    mapOf("ac" to "detail", "pagesize" to "20")
                )
                // A null list means the callback never runs, so recentMediaList stays null on
                // screen.
                response.list?.let { list ->
                    // 更新最新更新数据
                    response.list = list.mediaPrivateFilter().toMutableList()
                    // The callback runs on the main dispatcher, after the private filter has
                    // replaced the list inside the response object.
                    callback(response)
                }
            } catch (e: Exception) {
                // Errors are only printed; categories and history already on screen are kept.
                e.printStackTrace()
            }
        }
    }

    // 恢复app时更新历史记录
    fun updateHistoryOnResume() {
        // Reloads history straight from the database for the current base URL, without the detail
        // refresh that fetchHistoryData does.
        viewModelScope.launch {
            getAllHistory().map { it.mediaItem!! }.let {
                // Only merged into a Success state, so a screen in Loading or an error state is
                // not changed.
                if (_uiState.value is HomeUIState.Success) {
                    _uiState.value = HomeUIState.Success(
                        categoryList = (_uiState.value as HomeUIState.Success).categoryList,
                        recentMediaList = (_uiState.value as HomeUIState.Success).recentMediaList,
                        historyMediaList = it,
                        totalMediaCount = (_uiState.value as HomeUIState.Success).totalMediaCount
                    )
                }
            }
        }
    }

    // 获取历史记录数据
    private fun fetchHistoryData(callback: (historyData: List<MediaItem>) -> Unit) {
        viewModelScope.launch {
            // Declared outside the try so the outer catch can still return whatever was read
            // before a later step failed.
            var history: List<MediaHistoryInfo>? = null
            try {
                // 获取观看历史
                history = getAllHistory()

                if (history.isEmpty()) {
                    callback(emptyList())
                    return@launch
                }

                // 分离近期观看和较久观看的记录
                val recentHistory = mutableListOf<MediaHistoryInfo>()
                val olderHistory = mutableListOf<MediaHistoryInfo>()

                // Each entry is compared with the time at its own check. An entry watched within
                // WATCH_HISTORY_UPDATE_LIMIT milliseconds goes to recentHistory, and any older
                // entry goes to olderHistory.
                history.forEach { item ->
                    // 两个小时以内观看的记录归为近期观看
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - item.timeStamp < WATCH_HISTORY_UPDATE_LIMIT) {
                        recentHistory.add(item)
                    } else {
                        olderHistory.add(item)
                    }
                }

                // 如果近期观看的记录为空，则无需更新信息，直接返回原始历史记录
                if (recentHistory.isEmpty()) {
                    // Nothing recent means no request is made and the stored items are returned as
                    // they are.
                    callback(history.map { it.mediaItem!! })
                    return@launch
                }

                // 使用详情 API 获取更新后的信息
                try {
                    // 提取 media IDs
                    val ids = recentHistory.joinToString(",") { it.vod_id }
                    // 在IO线程执行网络请求获取更新信息
                    val response = KtorClient.getResponse<MediaListResponse>(
                        NodeConfigHelper.getBaseUrl(),
                        mapOf("ac" to "detail", "ids" to ids)
                    )
                    // The result lists older items first, followed by the server's items in place
                    // of all recent entries, so a recent entry the server does not return is
                    // absent from this result.
                    if (!response.list.isNullOrEmpty()) {
                        // 如果获取到更新信息，则更新历史记录
                        val updateData = olderHistory.map { it.mediaItem!! }.toMutableList()
                        updateData.addAll(response.list!!)
                        callback(updateData)
                        return@launch
                    }
                    // 如果获取失败，则返回原始历史记录
                    callback(history.map { it.mediaItem!! })
                } catch (e: Exception) {
                    // 如果请求失败，使用原始历史记录
                    callback(history.map { it.mediaItem!! })
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                // If reading the database failed, history is still null and an empty list is
                // returned.
                callback(history?.map { it.mediaItem!! } ?: emptyList())
                e.printStackTrace()
            }
        }
    }

    // 从缓存获取历史记录
    private suspend fun getAllHistory(): List<MediaHistoryInfo> {
        // History is scoped to the current base URL, and the private filter is applied before any
        // caller sees it.
        return AppDatabase.getMediaHistoryRepository().getAllHistory(NodeConfigHelper.getBaseUrl()).historyPrivateFilter()
    }

    /**
     * Closes the shared KtorClient when this ViewModel is cleared.
     */
    override fun onCleared() {
        // 释放Ktor客户端资源
        KtorClient.close()
        super.onCleared()
    }
}
