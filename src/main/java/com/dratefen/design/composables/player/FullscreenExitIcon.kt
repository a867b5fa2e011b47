/*
 * Provides a reusable composable lambda that draws the Material fullscreen-exit icon in white with
 * no content description, visible only within this module.
 */
package com.dratefen.design.composables.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val fullscreenExitIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.FullscreenExit,
        contentDescription = null,
        tint = Color.White,
    )
}
