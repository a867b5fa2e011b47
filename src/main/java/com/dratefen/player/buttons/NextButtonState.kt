/*
 * Holds, as Compose state, whether the player allows skipping to the next item, and refreshes it
 * whenever the available commands change while observe runs.
 */
package com.dratefen.player.buttons

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.common.listen

class NextButtonState(private val player: Player) {
    var isEnabled by mutableStateOf(player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT))
        private set

    fun onClick() {
        player.seekToNext()
    }

    suspend fun observe() {
        player.listen { events ->
            if (events.contains(Player.EVENT_AVAILABLE_COMMANDS_CHANGED)) {
                // The listener runs with the player as its receiver, so this reads the command
                // again from the same player.
                isEnabled = isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT)
            }
        }
    }
}
