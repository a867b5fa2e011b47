/*
 * Each getter checks isTelevision() on every read and returns the matching style from either the
 * TV or the mobile Material 3 theme. The getters are @Composable, so they can be read only during
 * composition, and the result depends on which theme is provided above the caller.
 */
package com.dratefen.kui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.tv.material3.LocalTextStyle
import androidx.tv.material3.MaterialTheme
import com.dratefen.klibs.isTelevision

/**
 * A small facade that returns the appropriate typography from either the mobile or TV
 * DesignSystem.  This lets composables use a single API (e.g. KType.titleMedium)
 * without imports flipping between material3 and tv‑material.
 */
object KType {
    /**
     * TV and mobile each use their own LocalTextStyle local, so a style provided through one is
     * not seen when the device takes the other branch.
     */
    val current: TextStyle @Composable get() =
        if (isTelevision()) LocalTextStyle.current else androidx.compose.material3.LocalTextStyle.current

    /**
     * The unqualified MaterialTheme is the TV one, from the imports; the mobile one is always
     * written with its full package name.
     */
    val displayMedium: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.displayMedium else androidx.compose.material3.MaterialTheme.typography.displayMedium

    val displaySmall: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.displaySmall else androidx.compose.material3.MaterialTheme.typography.displaySmall

    val titleLarge: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.titleLarge else androidx.compose.material3.MaterialTheme.typography.titleLarge

    val titleMedium: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.titleMedium else androidx.compose.material3.MaterialTheme.typography.titleMedium

    val titleSmall: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.titleSmall else androidx.compose.material3.MaterialTheme.typography.titleSmall

    val bodyLarge: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.bodyLarge else androidx.compose.material3.MaterialTheme.typography.bodyLarge

    val bodyMedium: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.bodyMedium else androidx.compose.material3.MaterialTheme.typography.bodyMedium

    val labelMedium: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.labelMedium else androidx.compose.material3.MaterialTheme.typography.labelMedium

    /**
     * A new style must exist under the same name in both typographies, or this pattern will not
     * compile.
     */
    val headlineSmall: TextStyle @Composable get() =
        if (isTelevision()) MaterialTheme.typography.headlineSmall else androidx.compose.material3.MaterialTheme.typography.headlineSmall
}
