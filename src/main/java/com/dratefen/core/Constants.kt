package com.dratefen.core

/**
 * WATCH_HISTORY_UPDATE_LIMIT is in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000 ms, two hours.
 */
object Constants {
    /** 默认的线路配置url */
    const val DEFAULT_MEDIA_NODE_CONFIG_URL = "http://media-node.example/"

    const val Signature = "1a2532d"

    /** iptv 的 typeId */
    const val IPTV_TYPE_ID = -1

    /** 最大观看记录数量 */
    const val MAX_WATCHED_MEDIA_COUNT = 30

    /**
     * 观看历史记录更新限制时间
     * 这里固定两个小时
     */
    const val WATCH_HISTORY_UPDATE_LIMIT = 1000 * 60 * 60 * 2

    /**
     * 空 base url 的占位地址
     */
    const val EMPTY_BASE_URL = "https://www.baidu.com/"
}
