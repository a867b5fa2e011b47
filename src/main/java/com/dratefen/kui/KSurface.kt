/*
 * Picks one of two Surface implementations by calling isTelevision() on each composition, and
 * passes the caller's modifier, shape, tonal elevation and content to it unchanged.
 */
package com.dratefen.kui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import com.dratefen.klibs.isTelevision

// Uses the TV Material surface on television devices and the regular Material 3 surface elsewhere.
@Composable
fun KSurface(modifier: Modifier = Modifier, tonalElevation: Dp = 0.dp, shadowElevation: Dp = 0.dp,
             shape: Shape = SurfaceDefaults.shape, content: @Composable () -> Unit) {
    if (isTelevision()) {
        // shadowElevation is not passed on this branch, so on television any shadow value the
        // caller gives has no effect.
        Surface(modifier = modifier, tonalElevation = tonalElevation, shape = shape) {
            content.invoke()
        }
    } else {
        // Even here the default shape comes from the TV SurfaceDefaults.
        androidx.compose.material3.Surface(modifier = modifier, shape = shape,
            tonalElevation = tonalElevation, shadowElevation = shadowElevation) {
            content.invoke()
        }
    }
}
