/*
 * Adds green and gray 6 dp glow presets to the Glow companion, each built anew on every read.
 */
package com.dratefen.kui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Glow

val Glow.Companion.green: Glow
    get() = Glow(elevationColor = Color.Green, elevation = 6.dp)

val Glow.Companion.default: Glow
    get() = Glow(elevationColor = Color.Gray, elevation = 6.dp)
