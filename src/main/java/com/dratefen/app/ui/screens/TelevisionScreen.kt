/*
 * Gives the television content two router callbacks: navToSettings for its settings action and
 * popBackStack for back press.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dratefen.app.ui.AppRouter
import com.dratefen.design.television.TelevisionScreenContent

@Composable
fun TelevisionScreen(appState: AppRouter) {
    TelevisionScreenContent(
        navToSettings = { appState.navToSettings() },
        onBackPress = { appState.popBackStack() }
    )
}
