/*
 * Holds Compose state saying whether the play icon should show and forwards clicks to media3's
 * Util play/pause action. showPlay is computed once at construction, then refreshed only while
 * observe runs in a coroutine.
 */
package com.dratefen.design.composables.player.buttons

import androidx.annotation.OptIn
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.common.listen
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util

@OptIn(UnstableApi::class)
class PlayPauseButtonState(private val player: Player) {
    var showPlay: Boolean by mutableStateOf(Util.shouldShowPlayButton(player))
        private set

    fun onClick() {
        Util.handlePlayPauseButtonAction(player)
    }

    suspend fun observe() {
        player.listen { events ->
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED,
                    Player.EVENT_PLAY_WHEN_READY_CHANGED,
                    Player.EVENT_AVAILABLE_COMMANDS_CHANGED)) {
                // Recomputed from the listening player; events other than these three leave it
                // unchanged.
                showPlay = Util.shouldShowPlayButton(this)
            }
        }
    }
}
