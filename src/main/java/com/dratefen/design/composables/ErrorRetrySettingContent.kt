/*
 * Shows a failure state with two recovery actions. The caller decides what retry and settings do,
 * and this composable only passes the clicks on.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dratefen.design.R
import com.dratefen.kui.KButton
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

/**
 * An error message with a retry button and a button to the settings, centred in the whole space.
 */
@Composable
fun ErrorRetrySettingContent(msg: String, onSettings: () -> Unit, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty message leaves just the buttons, still centred.
        if (msg.isNotEmpty()) KText(text = msg, style = KType.titleMedium)
        // The row has 16dp padding around it and 16dp between the buttons. Retry comes first and
        // settings second.
        Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            KButton(text = stringResource(R.string.btn_retry), onClick = onRetry)
            KButton(text = stringResource(R.string.btn_settings), onClick = onSettings)
        }
    }
}
