/*
 * Forwards content to KMaterialTheme, following the system dark setting unless the caller passes
 * darkTheme explicitly.
 */
package com.dratefen.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.dratefen.kui.theme.KMaterialTheme

/**
 * 应用主题
 * 基于 com.dratefen.kui 的 KMaterialTheme。
 */
@Composable
fun MacFreeTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    KMaterialTheme(darkTheme = darkTheme, content = content)
}
