/*
 * Lets any String be shown as a toast through ToastUtils.
 */
package com.dratefen.klibs

fun String.showToast() {
    ToastUtils.showToast(this)
}
