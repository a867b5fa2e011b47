/*
 * Holds one media entry as a mutable record in which every field has a default, so an instance can
 * be built empty and then filled in field by field.
 */
package com.dratefen.core.beans

/**
 * The snake_case field names are kept exactly as written; vod_status starts at 1, type_id starts
 * at 0, and every text field starts as an empty string.
 */
data class MediaItem(
        var vod_id: String = "",
        var vod_name: String = "",
        var vod_sub: String = "",
        var vod_status: Int = 1,
        var vod_class: String = "",
        var vod_pic: String = "",
        var vod_actor: String = "",
        var vod_director: String = "",
        var vod_writer: String = "",
        var vod_remarks: String = "",
        var vod_pubdate: String = "",
        var vod_area: String = "",
        var vod_lang: String = "",
        var vod_year: String = "",
        var vod_state: String = "",
        var vod_time: String = "",
        var vod_douban_id: String = "",
        var vod_douban_score: String = "",
        var vod_content: String = "",
        var vod_play_from: String = "",
        var vod_play_url: String = "",
        var type_name: String = "",
        var type_id: Int = 0
)
