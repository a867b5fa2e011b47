package com.dratefen.design.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.NameUrl
import com.dratefen.klibs.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DetailViewModel(val mediaItem: MediaItem) : ViewModel() {

    private val _playMap = MutableStateFlow<HashMap<String, ArrayList<NameUrl>>?>(null)
    val playMap: StateFlow<HashMap<String, ArrayList<NameUrl>>?> = _playMap

    private val _historyInfo = MutableStateFlow<MediaHistoryInfo?>(null)
    val historyInfo: StateFlow<MediaHistoryInfo?> = _historyInfo

    private val _currentPlayItem = MutableStateFlow<CurrentPlayItem?>(null)
    val currentPlayItem: StateFlow<CurrentPlayItem?> = _currentPlayItem

    init {
        preparePlayItem()
    }

    /**
     * 当播放列表项发生变化时，调用此方法。
     * @param item 新的要播放的项。
     */
    fun onPlayItemChanged(item: CurrentPlayItem) {
        _currentPlayItem.value = item
    }


    private fun preparePlayItem() {
        //准备播放数据
        viewModelScope.launch(Dispatchers.IO){
        val tempPlayMap = HashMap<String, ArrayList<NameUrl>>()
                var playFrom = mediaItem.vod_play_from.split("$$$")
                var playUrls = mediaItem.vod_play_url.split("$$$")
                if (playFrom.isEmpty() || playUrls.isEmpty()) {
                } else {
                    if (playFrom.size != playUrls.size) {
                        playFrom = arrayListOf<String>(playFrom.first())
                        playUrls = arrayListOf<String>(playUrls.first())
                    }
                    for (i in playFrom.indices) {
                        val splitList = playUrls[i].split("#")
                        for (s in splitList) {
                            val mapListUrls: ArrayList<NameUrl>
                            val urlPart = s.split("$")
                            if (urlPart.size == 2) {
                                val nameUrl = NameUrl(urlPart[0], urlPart[1])
                                if (tempPlayMap.get(playFrom[i]) == null) {
                                    mapListUrls = ArrayList()
                                    mapListUrls.add(nameUrl)
                                    tempPlayMap[playFrom[i]] = mapListUrls
                                } else {
                                    mapListUrls = tempPlayMap.get(playFrom[i])!!
                                    mapListUrls.add(nameUrl)
                                }
                            }
                        }
                    }
                }

                //防止资源中，某个播放渠道全部在播放地址，而没有包含实际播放链接，所以将首个地址不是媒体文件的播放渠道删除
                val deletePlayKey = ArrayList<String>()
                for (mapListKey in tempPlayMap.keys) {
                    val firstPlayUrl = tempPlayMap.get(mapListKey)?.first()?.url
                    if(firstPlayUrl != null && isMediaFile(firstPlayUrl)) continue
                    deletePlayKey.add(mapListKey)
                }
                deletePlayKey.forEach { tempPlayMap.remove(it) }

            _playMap.value = tempPlayMap
            _historyInfo.value = AppDatabase.getMediaHistoryInfo(mediaItem.vod_id)
            // No channel with a media file: nothing to play.
            if (tempPlayMap.isEmpty()) return@launch

            // 计算并设置初始播放项
            val info = _historyInfo.value
            val playFromItem = info?.playFromItem ?: tempPlayMap.keys.first()
            val playItemIndex = info?.playItemIndex ?: 0

            val playList = tempPlayMap[playFromItem]
            val initialPlayItem = if (playList != null && playItemIndex < playList.size) {
                CurrentPlayItem(playFromItem, playItemIndex, playList[playItemIndex])
            } else {
                // Use first item of the first entry
                CurrentPlayItem(tempPlayMap.keys.first(), 0, tempPlayMap.values.first()[0])
            }
            _currentPlayItem.value = initialPlayItem
        }
    }

    /**
     * 检查给定的URL是否为有效的视频流地址。
     * @param url 要检查的URL字符串。
     * @return 如果URL是媒体文件则为true，否则为false。
     */
    private fun isMediaFile(url: String): Boolean {
        val extension = url.substringBefore('?').substringAfterLast('.', "").lowercase()

        val mediaExtensions = listOf(
            "mp4", "mkv", "avi", "flv", "rmvb", "wmv", "mov",
            "mpg", "mpeg", "vob", "m4v", "rm", "3gp", "webm", "m3u8"
        )

        return extension in mediaExtensions
    }

    override fun onCleared() {
        super.onCleared()
        DetailFocusHelper.clearFocus()
    }
}
