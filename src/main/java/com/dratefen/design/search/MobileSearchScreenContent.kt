/*
 * Builds a mobile search screen: a scaffold whose top bar holds a back button and a search field,
 * with paged media results in a grid below. The caller owns all state. The query comes in as
 * keywordInput, each edit goes out through onInput, and the IME search action calls onSearch. The
 * same pageLoader feeds the grid and the top bar, where it decides whether the field takes focus
 * when first shown.
 */
package com.dratefen.design.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import com.dratefen.core.beans.MediaItem
import com.dratefen.design.R
import com.dratefen.design.composables.MediaGridListContent

/**
 * Stateless. The caller must feed each onInput value back in as keywordInput, or the field will
 * not show what was typed.
 */
@Composable
fun MobileSearchScreenContent(
    keywordInput: String? = null,
    pageLoader: LazyPagingItems<MediaItem>?,
    onBackPress: () -> Unit,
    onItemClick: (item: MediaItem) -> Unit,
    onInput: (str: String) -> Unit,
    onSearch: () -> Unit
) {
    // A transparent container lets whatever sits behind the screen show through.
    Scaffold(
        topBar = {
            SearchTopBar(
                modifier = Modifier.fillMaxWidth(),
                keywordInput = keywordInput,
                onBackPress = onBackPress,
                pageLoader = pageLoader,
                onInput = onInput,
                onSearch = onSearch
            )
        },
        containerColor = Color.Transparent
    ) {
        // The scaffold's inner padding keeps the grid below the top bar. pageLoader, even when
        // null, is passed through unchanged.
        MediaGridListContent(
            modifier = Modifier.padding(it),
            items = pageLoader,
            navToDetail = onItemClick,
            noneDataTip = stringResource(R.string.search_no_data)
        )
    }
}

@Composable
private fun SearchTopBar(
    modifier: Modifier = Modifier,
    keywordInput: String? = null,
    onBackPress: () -> Unit,
    pageLoader: LazyPagingItems<MediaItem>?,
    onInput: (str: String) -> Unit,
    onSearch: () -> Unit
) {
    // remember keeps one requester across recompositions, so the LaunchedEffect below targets the
    // instance attached to the SearchBar.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    var expanded by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Using the same insets the SearchBar applies by default keeps the back button vertically
        // in line with the field.
        IconButton(
            modifier = Modifier
                .padding(SearchBarDefaults.windowInsets.asPaddingValues()),
            onClick = onBackPress
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null
            )
        }
        Spacer(modifier = Modifier.width(8.dp))

        SearchBar(
            inputField = {
                SearchBarDefaults.InputField(
                    query = keywordInput.orEmpty(),
                    onQueryChange = { onInput.invoke(it) },
                    onSearch = {
                        if (keywordInput != null) {
                            onSearch.invoke()
                            expanded = false
                            // The controller may be null when no software keyboard is available,
                            // so hiding is skipped then.
                            keyboardController?.hide()
                        }
                    },
                    expanded = false,
                    onExpandedChange = { expanded = it },
                    enabled = true,
                    placeholder = {
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null
                        )
                    }
                )
            },
            expanded = false,
            onExpandedChange = { expanded = it },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
        ) {
        }
    }
    // The Unit key runs this once on entering composition, and pageLoader is checked only at that
    // moment. Returning with 20 items loaded leaves the keyboard closed. Results that later drop
    // to zero do not refocus the field.
    LaunchedEffect(Unit) {
        // Focus the search field while there are no results to show
        if (pageLoader == null || pageLoader.itemCount == 0) {
            // requestFocus throws if the requester is not yet attached to a focusable node.
            // Catching the exception keeps the screen from crashing in that case.
            try {
                focusRequester.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
