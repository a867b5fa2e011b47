/*
 * Wraps a media3 Player's video in a full-size box that centers its content, passing the player,
 * the caller's container-size state and a locally remembered video size on to SimplePlayerSurface.
 */
package com.dratefen.design.composables.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

@Composable
fun TvPlayerSurface(player: Player, modifier: Modifier = Modifier, videoContainerSize: MutableState<IntSize>) {
	// Starts at 0x0 and survives recomposition; SimplePlayerSurface is the only code it is handed
	// to.
	val state = remember { mutableStateOf(VideoSize(0, 0)) };

	Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
		SimplePlayerSurface(
			player = player,
			videoContainerSize = videoContainerSize,
			state = state
		)
    }
}
