/*
 * Shows the current time as HH:mm, refreshed by a coroutine loop for as long as it stays in the
 * composition.
 */
package com.dratefen.kui.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The time of day (hours and minutes), brought up to date every second.
 */
@Composable
fun TextClock() {
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    val time by produceState(format.format(Date())) {
        while (true) {
            // Checking once a second means a change of minute appears within about a second.
            delay(1_000)
            value = format.format(Date())
        }
    }
    KText(text = time, style = KType.titleMedium)
}
