/*
 * Gives shared code one set of theme colors that reads either the TV Material theme or the mobile
 * Material 3 theme, chosen on each read by isTelevision(). Every getter is composable because it
 * reads composition locals, so it works only inside composition and returns whatever the nearest
 * theme provider installed, such as KMaterialTheme.
 */
package com.dratefen.kui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.MaterialTheme
import com.dratefen.klibs.isTelevision

object KColorScheme {

    /**
     * Unlike the other getters, this reads the library's LocalContentColor rather than its color
     * scheme, so it tracks the content color currently provided in composition.
     */
    val current: Color
        @Composable
        get() = when (isTelevision()) {
            true -> LocalContentColor.current
            else -> androidx.compose.material3.LocalContentColor.current
        }

    /**
     * The remaining getters follow the same split, each returning the identically named field of
     * the active scheme.
     */
    val primary: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.primary
            else -> androidx.compose.material3.MaterialTheme.colorScheme.primary
        }

    val tertiary: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.tertiary
            else -> androidx.compose.material3.MaterialTheme.colorScheme.tertiary
        }

    val background: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.background
            else -> androidx.compose.material3.MaterialTheme.colorScheme.background
        }


    val onError: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.onError
            else -> androidx.compose.material3.MaterialTheme.colorScheme.onError
        }

    val surfaceVariant: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.surfaceVariant
            else -> androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant
        }

    val onSurface: Color
        @Composable
        get() = when (isTelevision()) {
            true -> MaterialTheme.colorScheme.onSurface
            else -> androidx.compose.material3.MaterialTheme.colorScheme.onSurface
        }

}
