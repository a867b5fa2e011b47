package com.dratefen.design.search

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.dratefen.core.beans.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SearchViewModel : ViewModel() {
    // Null until the first input, so the search action stays off until then.
    private val _inputText = MutableStateFlow<String?>(null)
    val inputText: StateFlow<String?> = _inputText.asStateFlow()

    // Compose state, so the screen takes up each new pager as it is read.
    private val _pageLoader = mutableStateOf<Flow<PagingData<MediaItem>>?>(null)
    val pageLoader: State<Flow<PagingData<MediaItem>>?> = _pageLoader

    fun onInput(word: String) {
        _inputText.value = word
    }

    /** Starts paged results for the current word; SearchPagingSource turns a blank word into an error. */
    fun onSearch() {
        val word = _inputText.value
        _pageLoader.value = Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { SearchPagingSource(word) }
        ).flow.cachedIn(viewModelScope)
    }
}
