/*
 * Defines the app's navigation graph and how back presses move through it. A NavHost starts at the
 * home route and maps each ScreenPage route to its screen, all sharing one AppRouter whose
 * navController drives the host. rememberAppState keeps that router across recompositions.
 */
package com.dratefen.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.dratefen.app.ui.screens.CategoryScreen
import com.dratefen.app.ui.screens.DetailScreen
import com.dratefen.app.ui.screens.HomeScreen
import com.dratefen.app.ui.screens.SearchScreen
import com.dratefen.app.ui.screens.SettingsScreen
import com.dratefen.app.ui.screens.TelevisionScreen

@ExperimentalFoundationApi
@ExperimentalTvMaterial3Api
@Composable
fun AppNav(router: AppRouter = rememberAppState(), onBackPressed: () -> Unit) {
    // Pops a screen while one lies below the current entry; only at the start destination does
    // back reach the caller's onBackPressed.
    BackHandler {
        if (router.navController.previousBackStackEntry != null) {
            router.popBackStack()
        } else {
            onBackPressed()
        }
    }

    NavHost(router.navController, ScreenPage.Home_Page.route) {
        composable(ScreenPage.Home_Page.route) {
            // Home alone also receives onBackPressed.
            HomeScreen(onBackPressed = onBackPressed, router)
        }

        composable(ScreenPage.Detail_Page.route) {
            DetailScreen(router)
        }

        composable(ScreenPage.Category_Page.route) {
            CategoryScreen(router)
        }

        composable(ScreenPage.Television_Page.route) {
            TelevisionScreen(router)
        }

        composable(ScreenPage.Search_Page.route) {
            SearchScreen(router)
        }

        composable(ScreenPage.Settings_Page.route) {
            SettingsScreen(router)
        }
    }
}


@ExperimentalFoundationApi
@Composable
fun rememberAppState(
    controller: NavHostController = rememberNavController(),
): AppRouter {
    // Keyed on the controller, so recomposition reuses the same AppRouter and a new one is built
    // only for a different controller.
    return remember(controller) {
        AppRouter(controller)
    }
}
