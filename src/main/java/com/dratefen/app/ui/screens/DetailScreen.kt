/*
 * Connects the detail page to the router and gives it a view model for the video stored in
 * AppCache.
 */
package com.dratefen.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dratefen.app.ui.AppRouter
import com.dratefen.core.AppCache
import com.dratefen.design.detail.DetailScreenContent
import com.dratefen.design.detail.DetailViewModel

/** The video the router was handed, with its own DetailViewModel. */
@Composable
fun DetailScreen(router: AppRouter) {
    val mediaItem = AppCache.currentMediaItem ?: return
    // Keying by vod_id gives each video its own model, and the factory runs only when no model
    // exists yet for that key.
    val model = viewModel(key = "detail_${mediaItem.vod_id}") { DetailViewModel(mediaItem) }
    DetailScreenContent(model, onBackPressed = { router.popBackStack() }, navToDetail = { router.navToDetail(it) })
}
