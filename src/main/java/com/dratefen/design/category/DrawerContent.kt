/*
 * Draws the drawer as one lazy column whose width and labels follow the drawer's current value.
 * The caller keeps the selection in selectedSubCategory, and the caller's focusRequesters map
 * gains one FocusRequester for each category shown, so the caller can move focus to that item.
 */
package com.dratefen.design.category

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import com.dratefen.design.R
import com.dratefen.klibs.database.Category
import com.dratefen.kui.KListItem
import com.dratefen.kui.KText
import kotlinx.coroutines.Job

/**
 * The TV category drawer: the search entry, then the sub-categories with the selected one marked; a pick
 * goes to [onItemClick]. Narrow while the drawer is closed, names shown while it is open.
 */
@Composable
fun DrawerContent(
    drawerState: DrawerState,
    navToSearch: () -> Unit,
    subCategories: List<Category>,
    selectedSubCategory: MutableState<Category>,
    focusRequesters: MutableMap<Category, FocusRequester>,
    onItemClick: (Category) -> Job,
) {
    // This is read during composition, so a change of the drawer's value recomposes the column
    // with the other width and labels.
    val open = drawerState.currentValue == DrawerValue.Open
    // Example: when closed, the column is 64dp wide with 8dp padding on each side, which leaves
    // 48dp for the items.
    LazyColumn(modifier = Modifier.fillMaxHeight().width(if (open) 240.dp else 64.dp).padding(8.dp)) {
        item {
            // The search entry is never marked selected, and while the drawer is closed it shows
            // only the shared search icon.
            KListItem(
                selected = false,
                onClick = navToSearch,
                headlineContent = if (open) { { KText(text = stringResource(R.string.btn_search)) } }
                    else DrawerContentLambdas.searchIcon,
            )
        }
        item(content = DrawerContentLambdas.spacerItem)
        // getOrPut creates a requester only the first time a category is shown and reuses it after
        // that. A category counts as selected when its type_id matches the selected one's, even if
        // it is a different object. While the drawer is closed, only the first character of the
        // name is shown.
        items(subCategories) { category ->
            KListItem(
                modifier = Modifier.focusRequester(focusRequesters.getOrPut(category) { FocusRequester() }),
                selected = category.type_id == selectedSubCategory.value.type_id,
                onClick = { onItemClick(category) },
                headlineContent = { KText(text = if (open) category.type_name else category.type_name.take(1)) },
            )
        }
    }
}
