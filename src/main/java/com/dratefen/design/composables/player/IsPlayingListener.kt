/*
 * Mirrors the player's playing status into a Compose state, so composables recompose when playback
 * starts or stops.
 */
package com.dratefen.design.composables.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class IsPlayingListener(private val player: Player, private val isPlayingState: MutableState<Boolean>): Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Reads player.isPlaying instead of using the callback argument.
        updateIsPlaying(
            this.isPlayingState,
            this.player.isPlaying
        )
    }
}

fun updateIsPlaying(state: MutableState<Boolean>, isPlaying: Boolean) {
    state.value = isPlaying
}
