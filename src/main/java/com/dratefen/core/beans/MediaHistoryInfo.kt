/*
 * Mutable record of a playback point; every field has a default, so an instance can be built empty
 * and filled in later.
 */
package com.dratefen.core.beans

data class MediaHistoryInfo(
    var id: Long = 0,
    var vod_id: String = "",
    var sourceUrl: String = "",
    var playFromItem: String = "",
    var playItemIndex: Int = 0,
    var playItemName: String = "",
    var playTime: Long = 0,
    var timeStamp: Long = 0,
    var mediaItem: MediaItem? = null
)
