package com.dratefen.player.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.runtime.Composable
import com.dratefen.kui.KIconButton

/**
 * A button that makes the video fullscreen.
 *
 * @param onClick Called when the button is clicked.
 */
@Composable
fun FullscreenButton(onClick: () -> Unit) {
    // Holds no fullscreen state, so the caller decides what entering fullscreen means.
    KIconButton(Icons.Default.Fullscreen, onClick = onClick)
}
