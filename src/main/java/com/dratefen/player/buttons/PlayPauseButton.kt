package com.dratefen.player.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.media3.common.Player
import com.dratefen.kui.KIconButton

/**
 * A button that toggles play/pause of a [Player].
 * 
 * @param player The player
 * @param modifier The modifier for the button
 */
@Composable
fun PlayPauseButton(
    player: Player, 
    modifier: Modifier = Modifier
) {
    val state = rememberPlayPauseButtonState(player)
    // The icon shows the action a click will take, not what is playing now.
    val icon = if (state.showPlay) Icons.Default.PlayArrow else Icons.Default.Pause
    KIconButton(icon, state::onClick, modifier)
}

/**
 * Creates and remembers a [PlayPauseButtonState] that is updated whenever the player's play state
 * changes.
 *
 * @param player Player that controls playback of its MediaItem queue
 */
@Composable
fun rememberPlayPauseButtonState(player: Player): PlayPauseButtonState {
    // Keyed on player, so swapping players does not reuse a state bound to the old one.
    val state = remember(player) { PlayPauseButtonState(player) }
    // Listening lasts only while this composable stays in composition.
    LaunchedEffect(player) { state.observe() }
    return state
}
