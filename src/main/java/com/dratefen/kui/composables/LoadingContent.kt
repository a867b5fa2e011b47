/*
 * A full-screen loading state with an optional message. When the colour argument is left
 * unspecified, the spinner falls back to the theme's primary colour.
 */
package com.dratefen.kui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme

/**
 * A spinner with its message below, centred in the whole space.
 */
@Composable
fun LoadingContent(msg: String? = null, color: Color = Color.Unspecified) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Color.Unspecified means no colour was chosen, so the spinner then takes
        // KColorScheme.primary.
        CircularProgressIndicator(color = if (color == Color.Unspecified) KColorScheme.primary else color)
        // A null or empty message adds neither the spacer nor the text. The text gets the colour
        // exactly as passed, so with Unspecified its colour is left to KText.
        if (!msg.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(16.dp))
            KText(text = msg, color = color)
        }
    }
}
