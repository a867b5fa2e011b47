/*
 * Keeps, as Compose state, whether to show a play or a pause icon, and recomputes it on matching
 * player events while observe runs; clicks pass the toggle to the library helper.
 */
package com.dratefen.player.buttons

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.common.listen
import androidx.media3.common.util.Util

class PlayPauseButtonState(private val player: Player) {
    var showPlay by mutableStateOf(Util.shouldShowPlayButton(player))
        private set

    fun onClick() {
        Util.handlePlayPauseButtonAction(player)
    }

    suspend fun observe() {
        player.listen { events ->
            if (
                events.containsAny(
                    Player.EVENT_PLAYBACK_STATE_CHANGED,
                    Player.EVENT_PLAY_WHEN_READY_CHANGED,
                    Player.EVENT_AVAILABLE_COMMANDS_CHANGED,
                )
            ) {
                // The value is recomputed from the player itself, so a batch holding several
                // matching events still causes just one update.
                showPlay = Util.shouldShowPlayButton(this)
            }
        }
    }
}
