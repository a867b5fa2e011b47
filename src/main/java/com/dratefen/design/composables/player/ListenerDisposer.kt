/*
 * Detaches the playing-status listener from the player when the enclosing disposable effect leaves
 * composition.
 */
package com.dratefen.design.composables.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

class ListenerDisposer(private val player: Player, private val listener: IsPlayingListener): DisposableEffectResult {
    override fun dispose() {
        this.player.removeListener(
            this.listener
        )
    }
}
