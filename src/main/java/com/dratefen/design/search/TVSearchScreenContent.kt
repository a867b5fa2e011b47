/*
 * Lays out the television search page from values the caller holds. The word and the results come
 * in, while edits and searches go out through callbacks, so the field shows only what
 * onWordChanged leads the caller to pass back.
 */
package com.dratefen.design.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.dratefen.core.beans.MediaItem
import com.dratefen.design.R
import com.dratefen.design.composables.MediaGridListContent
import com.dratefen.kui.KButton
import com.dratefen.kui.KText

/**
 * The television layout of the search: the word with its search action above the results grid.
 */
@Composable
fun TVSearchScreenContent(
    word: String?,
    items: LazyPagingItems<MediaItem>?,
    onItemClick: (MediaItem) -> Unit,
    onWordChanged: (String) -> Unit,
    onSearch: () -> Unit
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // word is null before any input, and orEmpty shows it as an empty field. weight(1f)
            // lets the field take the width the button leaves. The keyboard's search key and the
            // button both call onSearch, so either one starts a search for the word the caller
            // holds.
            OutlinedTextField(
                value = word.orEmpty(),
                onValueChange = onWordChanged,
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = { KText(text = stringResource(R.string.search_hint)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() })
            )
            KButton(text = stringResource(R.string.btn_search), onClick = onSearch)
        }
        // items is null until a search has started. What is shown in that case, and when the empty
        // tip appears, is decided by MediaGridListContent.
        MediaGridListContent(
            items = items,
            navToDetail = onItemClick,
            noneDataTip = stringResource(R.string.search_no_data)
        )
    }
}
