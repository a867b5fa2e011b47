/*
 * Shows toasts on the application context and keeps only the latest one, so a new message replaces
 * any toast still on screen.
 */
package com.dratefen.klibs

import android.widget.Toast

import com.dratefen.klibs.base.BaseApplication

object ToastUtils {

    private var toast: Toast? = null

    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // 取消上一个还没显示完的 Toast，避免重复弹
        toast?.cancel()
        toast = Toast.makeText(BaseApplication.instance, message, duration)
        toast?.show()
    }
}

fun showToast(msg: String) {
    ToastUtils.showToast(msg)
}
