/*
 * Exposes the category screen's state as StateFlows: the selected category, the paging flow for it
 * and the drawer's open state. Choosing a different category builds a new pager, and all of its
 * sources share one id set that is cleared on each switch, so deduplication starts over.
 */
package com.dratefen.design.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.http.KtorClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoryViewModel : ViewModel() {

    private val _selectedCategory = MutableStateFlow<Category?>(null)
    val selectedCategory: StateFlow<Category?> = _selectedCategory.asStateFlow()
    private val _pageLoader = MutableStateFlow<Flow<PagingData<MediaItem>>?>(null)
    val pageLoader: StateFlow<Flow<PagingData<MediaItem>>?> = _pageLoader.asStateFlow()

    private val _drawerOpen = MutableStateFlow(false)
    val drawerOpen: StateFlow<Boolean> = _drawerOpen.asStateFlow()

    /**
     * Every CategoryPagingSource built here mutates this set from load, and onCategorySelected
     * clears it.
     */
    private val loadedVodIds = mutableSetOf<String>()

    fun onCategorySelected(subCategory: Category) {
        // Picking the category already selected does nothing, so the current pager and its cached
        // pages stay.
        if (_selectedCategory.value?.type_id != subCategory.type_id) {
            viewModelScope.launch {
                _selectedCategory.emit(subCategory)
                // This is cleared before the new pager is emitted, so ids from the previous
                // category do not hide items of the new one.
                loadedVodIds.clear()
                _pageLoader.emit(createPager(subCategory.type_id))
            }
        }
    }

    private fun createPager(typeId: Int): Flow<PagingData<MediaItem>> {
        return Pager(
            config = PagingConfig(
                pageSize = 30,
                prefetchDistance = 5,
                enablePlaceholders = false,
                initialLoadSize = 60
            ),
            pagingSourceFactory = { CategoryPagingSource(typeId, loadedVodIds) }
        ).flow.cachedIn(viewModelScope)
    }


    fun setDrawerOpen(open: Boolean) {
        viewModelScope.launch {
            _drawerOpen.emit(open)
        }
    }

    override fun onCleared() {
        KtorClient.close()
        super.onCleared()
    }
}
