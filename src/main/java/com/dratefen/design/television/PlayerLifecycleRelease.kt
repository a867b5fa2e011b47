/*
 * Serves as a Compose disposal result: on dispose it detaches the lifecycle observer, then stops
 * and releases the player, which cannot be used afterwards.
 */
package com.dratefen.design.television

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.exoplayer.ExoPlayer

class PlayerLifecycleRelease(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val player: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        player.stop()
        player.release()
    }
}
