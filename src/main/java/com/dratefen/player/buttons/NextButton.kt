package com.dratefen.player.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.media3.common.Player
import com.dratefen.kui.KIconButton

/**
 * A button that skips to the next item in the queue.
 * 
 * @param player The player
 * @param modifier The modifier for the button
 */
@Composable
fun NextButton(
    player: Player, 
    modifier: Modifier = Modifier
) {
    val state = rememberNextButtonState(player)
    KIconButton(Icons.Default.SkipNext, state::onClick, modifier, enabled = state.isEnabled)
}

/**
 * Creates and remembers a [NextButtonState] that is updated whenever the player's available
 * commands change.
 *
 * @param player Player that controls playback of its MediaItem queue
 */
@Composable
fun rememberNextButtonState(player: Player): NextButtonState {
    // Keyed on player, so a new player gets a fresh state rather than the old one's.
    val state = remember(player) { NextButtonState(player) }
    // Restarts when the player changes and stops listening when this leaves composition.
    LaunchedEffect(player) { state.observe() }
    return state
}
