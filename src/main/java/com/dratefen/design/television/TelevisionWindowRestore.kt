/*
 * Compose disposal result that undoes window changes on non-television devices: it unlocks the
 * screen orientation, lets content fit inside the system windows again, and shows the status and
 * navigation bars. On television devices dispose does nothing.
 */
package com.dratefen.design.television

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.dratefen.klibs.isTelevision

class TelevisionWindowRestore(
    private val context: Context,
    private val window: Window,
    private val controller: WindowInsetsControllerCompat
) : DisposableEffectResult {
    override fun dispose() {
        // Requires the context to be an Activity; otherwise the cast below throws.
        if (!isTelevision()) {
            (context as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            WindowCompat.setDecorFitsSystemWindows(
                window,
                true
            )
            controller.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }
}
