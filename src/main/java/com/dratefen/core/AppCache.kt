/*
 * Holds app-wide state in a singleton: the startup config, selected category and current playing
 * item as plain nullable vars, and a private-mode switch exposed as a StateFlow.
 */
package com.dratefen.core

import com.dratefen.core.beans.AppConfig
import com.dratefen.klibs.database.Category
import com.dratefen.core.beans.MediaItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * AppCache
 *
 * 全局缓存（如 AppConfig、当前分类、当前资源等）
 */
object AppCache {

    /** App 启动时的初始配置 */
    var appConfig: AppConfig? = null

    /** 当前分类 */
    var currentCategory: Category? = null

    /** 当前播放资源 */
    var currentMediaItem: MediaItem? = null

    /** 日志调试控制 */
    const val DEBUG = true     // 是否输出日志

    /**
     * Starts false; isPrivateMode reads and writes this flow, so observers see each change.
     */
    private val privateModeFlow = MutableStateFlow(false)

    /** 私隐模式开关 */
    var isPrivateMode
        get() = privateModeFlow.value
        set(value) { privateModeFlow.value = value }

    /**
     * Returns the read-only view so callers can collect but not set the value.
     */
    fun isPrivateModeFlow(): StateFlow<Boolean> = privateModeFlow

}
