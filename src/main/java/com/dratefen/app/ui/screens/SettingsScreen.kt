/*
 * Wires the settings content's back press to the router's popBackStack; no other navigation is
 * exposed.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dratefen.app.ui.AppRouter
import com.dratefen.design.settings.SettingsScreenContent

@Composable
fun SettingsScreen(appState: AppRouter) {
    SettingsScreenContent(
        onBackPress = { appState.popBackStack() }
    )
}
