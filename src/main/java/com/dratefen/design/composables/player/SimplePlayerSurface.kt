/*
 * Keeps a SurfaceView attached to the player and sizes it. A listener copies each video size the
 * player reports into state, and videoSizeToSurfaceSize turns that size and the measured container
 * size into the surface's size in pixels.
 */
package com.dratefen.design.composables.player

import android.view.SurfaceView
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * The player's video surface, sized to fit the container with the video's aspect ratio; [state]
 * follows the player's video size.
 */
@Composable
fun SimplePlayerSurface(player: Player, videoContainerSize: MutableState<IntSize>, state: MutableState<VideoSize>) {
    // Keyed on the player, so a new player gets its own listener and the old player's listener is
    // removed on dispose.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                state.value = videoSize
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
    val container = videoContainerSize.value
    val size = videoSizeToSurfaceSize(container.width, container.height, state.value.width, state.value.height)
    // An IntSize.Zero result leaves the view unsized. Any other size is converted from pixels to
    // dp with the current density, because Modifier.size takes dp.
    val modifier = if (size == IntSize.Zero) Modifier else with(LocalDensity.current) {
        Modifier.size(size.width.toDp(), size.height.toDp())
    }
    // update sets this view as the player's surface, and onRelease clears it when the view leaves
    // the composition.
    AndroidView(
        factory = { SurfaceView(it) },
        modifier = modifier,
        update = { player.setVideoSurfaceView(it) },
        onRelease = { player.clearVideoSurfaceView(it) }
    )
}
