/*
 * Shows one category's media as a paged grid, with a row of subcategories to switch between. The
 * selected subcategory lives in local Compose state, and two effects keep it in step with the view
 * model: model changes flow in, local changes flow out. The page loader that the model exposes is
 * collected as lazy paging items and handed to the grid. The layout is then chosen for television
 * or mobile. The model is keyed by type_id, so each category gets its own instance.
 */
package com.dratefen.design.category

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.dratefen.core.beans.MediaItem
import com.dratefen.design.composables.MediaGridListContent
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.isTelevision
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun CategoryScreenContent(
    category: Category,
    model: CategoryViewModel = viewModel(key = "category_${category.type_id}"),
    onBackPressed: () -> Unit,
    navToDetail: (MediaItem) -> Unit,
    navToSearch: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on category so a new category resets the selection; with null or empty children the
    // parent itself is selected.
    val selectedCategory = remember(category) { mutableStateOf(category.children?.firstOrNull() ?: category) }

    // remedy model selectedCategory initial value
    val collectSelectedCategory = model.selectedCategory.collectAsStateWithLifecycle()
    // Adopts the model's selection only if it matches the current one or is a child of this
    // category, so a value left from another category is ignored.
    LaunchedEffect(collectSelectedCategory.value) {
        collectSelectedCategory.value?.let {
            if (it.type_id == selectedCategory.value.type_id
                || category.children?.any { child -> child.type_id == it.type_id } == true
            ) {
                selectedCategory.value = it
            }
        }
    }

    // Each change to the local selection is pushed to the model; tapping a child sets the state,
    // this effect reruns and calls onCategorySelected.
    LaunchedEffect(selectedCategory.value) {
        model.onCategorySelected(selectedCategory.value)
    }

    val pageLoader = model.pageLoader.collectAsStateWithLifecycle()

    // Stays null until the model emits a loader, and the grid receives null until then.
    val pagerItems = pageLoader.value?.collectAsLazyPagingItems()
    // The lambda returns the Job from launch to fit the (Category) -> Job parameter.
    val onSubCategoryClick = remember(selectedCategory) {
        { subCategory: Category ->
            scope.launch {
                selectedCategory.value = subCategory
            }
        }
    }
    val mainContent = @Composable {
        MediaGridListContent(
            items = pagerItems,
            navToDetail = navToDetail
        )
    }

    CategoryScreenMainContent(
        category,
        selectedCategory,
        onSubCategoryClick,
        onBackPressed,
        navToSearch,
        mainContent,
        model,
    )

    analyticsOnScreen("CategoryScreen")
}

@Composable
private fun CategoryScreenMainContent(
    category: Category,
    selectedCategory: MutableState<Category>,
    onSubCategoryClick: (Category) -> Job,
    onBackPressed: () -> Unit,
    navToSearch: () -> Unit,
    mainContent: @Composable () -> Unit,
    model: CategoryViewModel,
) {
    // Both layouts get the same selection state, callbacks and model.
    if (isTelevision()) {
        TVCategoryScreenContent(
            parentCategory = category,
            selectedSubCategory = selectedCategory,
            onSubCategoryClick = onSubCategoryClick,
            navToSearch = navToSearch,
            content = mainContent,
            viewModel = model,
        )
    } else {
        MobileCategoryScreenContent(
            parentCategory = category,
            selectedSubCategory = selectedCategory,
            onSubCategoryClick = onSubCategoryClick,
            onBackPressed = onBackPressed,
            navToSearch = navToSearch,
            content = mainContent,
            viewModel = model,
        )
    }
}
