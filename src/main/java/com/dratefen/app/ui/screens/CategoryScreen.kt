/*
 * Connects the category page to the router. The category comes from AppCache, and each callback of
 * the content calls the matching router method.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dratefen.app.ui.AppRouter
import com.dratefen.core.AppCache
import com.dratefen.design.category.CategoryScreenContent

/** The category the router was handed. */
@Composable
fun CategoryScreen(router: AppRouter) {
    // Shows nothing if no category was stored.
    val category = AppCache.currentCategory ?: return
    CategoryScreenContent(
        category = category,
        onBackPressed = { router.popBackStack() },
        navToDetail = { router.navToDetail(it) },
        navToSearch = { router.navToSearch() }
    )
}
