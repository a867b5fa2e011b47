package com.dratefen.klibs

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import timber.log.Timber

/**
 * The app's analytics wrapper. No analytics SDK is part of this build: events are logged.
 */
object AnalyticsUtil {
    fun init(context: Context) {
        Timber.tag("Analytics").i("init ${context.packageName}")
    }

    fun onEvent(name: String, params: Map<String, String> = emptyMap()) {
        Timber.tag("Analytics").i("event $name $params")
    }
}

/** Reports a screen once each time it enters the composition. */
@Composable
fun analyticsOnScreen(pageName: String) {
    LaunchedEffect(pageName) { AnalyticsUtil.onEvent("Screen", mapOf("page" to pageName)) }
}
