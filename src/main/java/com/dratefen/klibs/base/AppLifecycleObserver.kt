/*
 * BaseApplication registers this on ProcessLifecycleOwner. When the app leaves the foreground, it
 * forces AppCache.isPrivateMode off, which re-enables the television private filters.
 */
package com.dratefen.klibs.base

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.dratefen.core.AppCache

class AppLifecycleObserver : DefaultLifecycleObserver {
    private var isInBackground = false

    override fun onStart(owner: LifecycleOwner) {
        isInBackground = false
    }
    override fun onStop(owner: LifecycleOwner) {
        isInBackground = true
        AppCache.isPrivateMode = false //切到后台后 默认关闭PrivateMode
    }
}
