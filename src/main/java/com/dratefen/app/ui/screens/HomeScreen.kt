/*
 * Connects the home page's content to the router. Each navigation callback calls the matching
 * router method, and the back action passed in goes through unchanged.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dratefen.app.ui.AppRouter
import com.dratefen.design.home.HomeScreenContent

@Composable
fun HomeScreen(onBackPressed: () -> Unit, router: AppRouter) {
    HomeScreenContent(
        onBackPressed = onBackPressed,
        navToSettings = { router.navToSettings() },
        navToDetail = { router.navToDetail(it) },
        navToCategory = { router.navToCategory(it) },
        navToSearch = { router.navToSearch() },
        navToTelevision = { router.navToTelevision() }
    )
}
