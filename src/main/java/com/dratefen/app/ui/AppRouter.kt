/*
 * Gives each page a route string and wraps the NavHostController's calls. The detail and category
 * routes carry no arguments, so the value such a page shows must be stored before navigating, and
 * the page reads it back when it composes.
 */
package com.dratefen.app.ui

import androidx.navigation.NavHostController
import com.dratefen.core.AppCache
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.Category

/** The app's pages and their routes. */
sealed class ScreenPage(val route: String) {
    data object Home_Page : ScreenPage("home")
    data object Detail_Page : ScreenPage("detail")
    data object Category_Page : ScreenPage("category")
    data object Television_Page : ScreenPage("television")
    data object Search_Page : ScreenPage("search")
    data object Settings_Page : ScreenPage("settings")
}

/**
 * Navigation between the pages. The video or category a page opens on is handed on through
 * AppCache.currentMediaItem and AppCache.currentCategory.
 */
class AppRouter(val navController: NavHostController) {
    fun popBackStack() {
        navController.popBackStack()
    }

    fun navToDetail(mediaItem: MediaItem) {
        // Stored before navigate so that DetailScreen can read the item when the detail route
        // composes.
        AppCache.currentMediaItem = mediaItem
        navController.navigate(ScreenPage.Detail_Page.route)
    }

    fun navToCategory(category: Category) {
        // The same order as for detail: CategoryScreen reads this value when its route composes.
        AppCache.currentCategory = category
        navController.navigate(ScreenPage.Category_Page.route)
    }

    fun navToSearch() = navController.navigate(ScreenPage.Search_Page.route)

    fun navToSettings() = navController.navigate(ScreenPage.Settings_Page.route)

    fun navToTelevision() = navController.navigate(ScreenPage.Television_Page.route)
}
