/*
 * Draws an icon with either the TV Material 3 Icon or the standard Material 3 Icon, checking
 * isTelevision() on every composition. The three overloads differ only in the image source they
 * accept (vector, bitmap or painter), and each passes the modifier through unchanged.
 */
package com.dratefen.kui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import com.dratefen.klibs.isTelevision

@Composable
fun KIcon(imageVector: ImageVector, modifier: Modifier = Modifier) {
    // Every overload passes a null content description, so callers cannot give the icon an
    // accessibility label through this function.
    if (isTelevision()) {
        androidx.tv.material3.Icon(imageVector = imageVector, contentDescription = null, modifier = modifier)
    } else {
        androidx.compose.material3.Icon(imageVector = imageVector, contentDescription = null, modifier = modifier)
    }
}

@Composable
fun KIcon(bitmap: ImageBitmap, modifier: Modifier = Modifier) {
    if (isTelevision()) {
        androidx.tv.material3.Icon(bitmap = bitmap, contentDescription = null, modifier = modifier)
    } else {
        androidx.compose.material3.Icon(bitmap = bitmap, contentDescription = null, modifier = modifier)
    }
}

@Composable
fun KIcon(painter: Painter, modifier: Modifier = Modifier) {
    if (isTelevision()) {
        androidx.tv.material3.Icon(painter = painter, contentDescription = null, modifier = modifier)
    } else {
        androidx.compose.material3.Icon(painter = painter, contentDescription = null, modifier = modifier)
    }
}
