/*
 * Wraps content in the TV Material theme or the mobile Material 3 theme, chosen by isTelevision(),
 * with the dark-mode flag picking the light or dark scheme and each platform getting its own
 * typography. On mobile it also tints the status bar after composition through a SideEffect.
 */
package com.dratefen.kui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.tv.material3.MaterialTheme
import com.dratefen.klibs.isTelevision

@Composable
fun KMaterialTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {

    when (isTelevision()) {
        true -> {

            // The TV branch leaves the window alone; only the scheme and typography change.
            MaterialTheme(
                colorScheme = when (darkTheme) {
                    true -> tvDarkColorScheme
                    else -> tvLightColorScheme
                },
                typography = tvTypography,
                content = content
            )
        }

        else -> {

            val colorScheme = when (darkTheme) {
                true -> mobileDarkColorScheme
                else -> mobileLightColorScheme
            }

            val view = LocalView.current
            // Edit-mode previews skip the window change, because the Activity cast below needs a
            // real Activity context. SideEffect reapplies the colors after every successful
            // recomposition.
            if (!view.isInEditMode) {
                // Tint the status bar to the surface color and match icon contrast to the theme
                SideEffect {
                    val window = (view.context as Activity).window
                    window.statusBarColor = colorScheme.surface.toArgb()
                    WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                        !darkTheme
                }
            }

            androidx.compose.material3.MaterialTheme(
                colorScheme = colorScheme,
                typography = mobileTypography,
                content = content
            )
        }
    }


}
