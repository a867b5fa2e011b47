/*
 * Draws a play/pause icon button whose icon follows the player and whose click toggles playback.
 * rememberPlayPauseButtonState keeps one PlayPauseButtonState per player and runs its observer in
 * a LaunchedEffect, so showPlay stays current while the button is composed.
 */
package com.dratefen.design.composables.player.buttons

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.dratefen.kui.KIconButton

@Composable
fun PlayPauseButton(player: Player, modifier: Modifier = Modifier, autoHideTimer: MutableIntState) {
    val state = rememberPlayPauseButtonState(player)
    KIconButton(
		icon = if (state.showPlay) Icons.Filled.PlayArrow else Icons.Filled.Pause,
		onClick = remember(autoHideTimer, state) { { state.onClick(); autoHideTimer.intValue++; } },
		modifier = modifier.size(58.dp),
		iconModifier = Modifier.size(38.dp),
    )
}

@Composable
fun rememberPlayPauseButtonState(player: Player): PlayPauseButtonState {
    val state = remember(player) {PlayPauseButtonState(player)}
    // When player changes, the effect is cancelled and restarted, ending the old listener before
    // the new state observes.
    LaunchedEffect(player) {state.observe()}
    return state
}
