/*
 * Centers an optional title-styled line of text in a column that fills the available space.
 */
package com.dratefen.kui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

@Composable
fun TextContent(text: String? = null) {

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Null or empty text draws nothing, leaving an empty full-size column.
        if (!text.isNullOrEmpty()) {
            KText(text = text, style = KType.titleLarge)
        }
    }
}
