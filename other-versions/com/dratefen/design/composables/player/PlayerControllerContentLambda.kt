/*
 * Bundles the arguments for the player controller content into a Function2<Composer, Int, Unit>
 * object, so that content can be passed around as a composable body. The class holds its eight
 * captured values unchanged. Each invoke forwards all of them, plus the composer and changed flags
 * it receives, to playerControllerContent.
 */
package com.dratefen.design.composables.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import com.dratefen.core.beans.CurrentPlayItem

class PlayerControllerContentLambda(private val label: String, private val visibleState: MutableState<Boolean>, private val player: Player, private val playingState: State<Boolean>, private val cache: HashMap<CurrentPlayItem, Long>, private val onAction: (action: (con: com.dratefen.core.AppContext) -> Unit) -> Unit, private val selectedState: MutableState<String>, private val index: Int):
    Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        playerControllerContent(
            label,
            visibleState,
            player,
            playingState,
            cache,
            onAction,
            selectedState,
            index,
            composer,
            changed
        )
    }
}
