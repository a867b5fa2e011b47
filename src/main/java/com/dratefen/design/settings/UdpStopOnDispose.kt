/*
 * Stops all UDP activity through UdpHelper when a disposable effect leaves composition.
 */
package com.dratefen.design.settings

import androidx.compose.runtime.DisposableEffectResult
import com.dratefen.klibs.UdpHelper

class UdpStopOnDispose : DisposableEffectResult {
    override fun dispose() {
        UdpHelper.stopAllUdp()
    }
}
