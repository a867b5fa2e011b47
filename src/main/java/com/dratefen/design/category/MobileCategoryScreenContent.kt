/*
 * Lays out the mobile category screen in a full-size Surface. A top app bar is titled with the
 * parent category's type_name, shows a search action and wraps a sub-category filter row above the
 * caller's content. The search button and the filter row are remembered lambdas. Picking a filter
 * passes that category to onSubCategoryClick.
 */
package com.dratefen.design.category

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dratefen.design.composables.FilterRow
import com.dratefen.klibs.database.Category
import com.dratefen.kui.KTopAppBar
import kotlinx.coroutines.Job

/**
 * Mobile category screen: a top app bar with a search action, a filter row
 * of sub-categories and the given content below it.
 */

@Composable
fun MobileCategoryScreenContent(
  parentCategory: Category,
  selectedSubCategory: MutableState<Category>,
  onSubCategoryClick: (Category) -> Job,
  onBackPressed: () -> Unit,
  navToSearch: () -> Unit,
  content: @Composable () -> Unit,
  viewModel: CategoryViewModel,
) {

  // Remembered with no keys, so it keeps the navToSearch captured on first composition.
  val searchButton: @Composable () -> Unit = remember {
    @Composable {
      IconButton(onClick = navToSearch) {
        Icon(
          Icons.Default.Search,
          contentDescription = null,
        )
      }
    }
  }

  // Rebuilt only when the children list or the selectedSubCategory state object changes; if
  // children is null, nothing is drawn.
  val filterRow: @Composable () -> Unit? = remember(parentCategory.children, selectedSubCategory) {
    @Composable {
      parentCategory.children?.let {
        FilterRow(
          selectedSubCategory = selectedSubCategory,
          categoryChildren = it,
          onFilterSelected = {
            onSubCategoryClick(it)
          },
        )
      }
    }
  }

  /*topBar*/
  Surface(modifier = Modifier.fillMaxSize()) {
    KTopAppBar(
      title = parentCategory.type_name,
      onBackPressed = onBackPressed,
      actions = {
        searchButton()
      },
    ) {
      // Emitted before content, so the filters sit above it.
      filterRow()

      content()
    }
  }
}
