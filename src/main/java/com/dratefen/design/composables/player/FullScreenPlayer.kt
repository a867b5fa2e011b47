/*
 * Fills all available space with a box that hosts the given player content aligned to the top
 * start. Each time the box is measured at a new size, that size is written into the caller's
 * MutableState, so other code can size or place the video from it.
 */
package com.dratefen.design.composables.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize

@Composable
fun FullScreenPlayer(
    playerContent: @Composable () -> Unit,
    videoContainerSize: MutableState<IntSize>,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { size ->
                // Keep the container's latest measured size in the shared state
                videoContainerSize.value = size
            },
        contentAlignment = Alignment.TopStart
    ) {
        playerContent()
    }
}
