/*
 * Composes the search screen, choosing a TV or mobile layout and wiring either one to the same
 * SearchViewModel input text, search action and paged results.
 */
package com.dratefen.design.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KSurface
import kotlinx.coroutines.Dispatchers

@Composable
fun SearchScreenContent(
    model: SearchViewModel = viewModel(),
    onBackPress: () -> Unit,
    onItemClick: (MediaItem) -> Unit
) {
    // This is null until the model's pageLoader holds a flow, so both layouts can receive null
    // paging items.
    val page = model.pageLoader.value?.collectAsLazyPagingItems(Dispatchers.IO)
    val word = model.inputText.collectAsState()
    KSurface {
        // Both branches send typing to onInput and submission to onSearch, but only the mobile
        // layout receives onBackPress.
        if (isTelevision())
            TVSearchScreenContent(
                word = word.value,
                items = page,
                onItemClick = onItemClick,
                onWordChanged = { model.onInput(it) },
                onSearch = { model.onSearch() }
            )
        else
            MobileSearchScreenContent(
                keywordInput = word.value,
                pageLoader = page,
                onBackPress = onBackPress,
                onItemClick = onItemClick,
                onInput = { model.onInput(it) },
                onSearch = { model.onSearch() })
    }
    // This runs after the surface each time the function composes and passes the screen name.
    analyticsOnScreen("SearchScreen")
}
