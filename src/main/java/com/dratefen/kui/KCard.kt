package com.dratefen.kui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults as TvCardDefaults
import androidx.tv.material3.Card as TvCard
import androidx.tv.material3.Glow
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.default
import com.dratefen.kui.theme.green
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A Card component that adapts its appearance based on the platform.
 *
 * On a television, it uses [TvCard] with a glow that changes when focused and a
 * light overlay over the content while focused.
 * Otherwise, it uses a standard Material3 [Card] with a subtle translucent border.
 *
 * @param modifier The [Modifier] to be applied to the card.
 * @param onClick Callback invoked when the card is clicked or pressed.
 * @param content The composable content to be displayed inside the card.
 */
@Composable
fun KCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Remembered per card, so each card has its own click gate.
    val enable = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // The same source is passed to TvCard, so isFocused follows that card's real focus and drives
    // the overlay below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    if(isTelevision()) {
        Box {
            val glow = TvCardDefaults.glow(
                glow = Glow.default,
                focusedGlow = Glow.green
            )

            // Unfocused and pressed cards are drawn at 92% size, so the focused card stands out by
            // growing to full size.
            val scale = TvCardDefaults.scale(
                scale = 0.92f,
                focusedScale = 1f,
                pressedScale = 0.92f
            )

            val border = TvCardDefaults.border(
                border = Border(
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.1f)),
                    inset = 0.dp
                ),
                focusedBorder = Border(
                    border = BorderStroke(2.dp, KColorScheme.primary),
                    inset = 0.dp
                )
            )

            val colors = TvCardDefaults.colors(
                containerColor = Color.White.copy(alpha = 0.05f)
            )


            TvCard(
                onClick = { enable.handleClick(onClick,scope) },
                modifier = modifier,
                colors = colors,
                scale = scale,
                border = border,
                glow = glow,
                interactionSource = interactionSource
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    content()
                    // Drawn after content so the overlay covers it, and only while focused.
                    if (isFocused) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White.copy(alpha = 0.1f)) // Slightly lighter than the default card color
                        )
                    }
                }
            }

        }
    }else{
        val elevation = CardDefaults.cardElevation(
            defaultElevation = 3.dp,
            pressedElevation = 6.dp,
            focusedElevation = 6.dp,
            hoveredElevation = 4.dp
        )

        // A subtle translucent border for touch devices
        val stroke = BorderStroke(0.5.dp, Color.LightGray.copy(alpha = 0.2f))

        // The touch path passes onClick straight through, with no click gate.
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = CardDefaults.shape,
            colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.9f)),
            elevation = elevation,
            border = stroke,
            content = { content() }
        )
    }
}

/**
 * Handles clicking logic to prevent multiple clicks in a short time
 */
fun MutableState<Boolean>.handleClick(
    onClickAction: () -> Unit,
    scope: CoroutineScope
) {
    // Clicks are dropped while the flag is false. It is cleared before onClickAction runs, so a
    // second press arriving during the action is ignored too.
    if (value) {
        value = false
        onClickAction()
        // Runs in the composition's scope, so it is cancelled if the card leaves composition.
        scope.launch {
            // The card accepts a click again 600 ms after the last accepted one. Presses in
            // between are dropped rather than queued.
            delay(600)
            value = true
        }
    }

}
