/*
 * Layers PlayerSurface, a fading PlayerController overlay and a fullscreen button in one Box. The
 * caller owns the two MutableState flags. Tapping the surface flips showController, and the button
 * sets isFullScreen, so the parent recomposes this layout from those flags.
 */
package com.dratefen.player

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.media3.common.Player

import com.dratefen.player.buttons.FullscreenButton

@Composable
fun PlayerContent(
    player: Player,
    showController: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {


        // The interaction source is remembered so clicks keep one source across recompositions,
        // and indication = null draws no press feedback on the surface.
        val interactionSource = remember {
            MutableInteractionSource()
        }
        PlayerSurface(
            player,
            surfaceType = 1,
            modifier = Modifier.fillMaxSize().clickable(
                interactionSource = interactionSource,
                indication = null,
            ) {
                // Each tap toggles the controller, so a tap while it shows hides it again.
                showController.value = !showController.value
            }
        )




        // The controller fades in and out when the flag changes rather than appearing abruptly.
        Crossfade(
            targetState = showController.value, label = "playerController"
        ) { state ->
            if (state) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {

                    PlayerController(
                        player,
                        modifier = Modifier.align(Alignment.Center)

                    )
                }

            }
        }
        // The button is declared last, so it draws above the surface and overlay. With no
        // alignment of its own it sits at the outer Box's TopStart, and it disappears once
        // fullscreen is on.
        if (!isFullScreen.value) {
            FullscreenButton(onclick = {
                isFullScreen.value = true
            })
        }
    }
}
