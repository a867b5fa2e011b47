/*
 * Writes error messages under the klibs tag, but only while AppCache.DEBUG is set.
 */
package com.dratefen.klibs

import com.dratefen.core.AppCache
import timber.log.Timber

fun loge(msg: String) {
    if (AppCache.DEBUG) Timber.tag("klibs").e(msg)
}
