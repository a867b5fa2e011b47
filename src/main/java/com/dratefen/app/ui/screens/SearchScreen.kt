/*
 * Binds the search content's back press to popBackStack and passes each clicked item to
 * navToDetail.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dratefen.app.ui.AppRouter
import com.dratefen.design.search.SearchScreenContent

@Composable
fun SearchScreen(appState: AppRouter) {
    SearchScreenContent(
        onBackPress = { appState.popBackStack() },
        onItemClick = { appState.navToDetail(it) }
    )
}
