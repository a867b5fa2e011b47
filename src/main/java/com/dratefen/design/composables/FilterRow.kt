/*
 * Renders a horizontally scrollable row of chips, one per category in categoryChildren, and
 * highlights the chip whose type_id matches the selected category. FilterRow finds the selected
 * index and passes it to ScrollableTabRow, which shows no divider or indicator. ChoiceChipContent
 * draws each chip. Tapping a chip only calls onFilterSelected, so the caller must update
 * selectedSubCategory for the highlight to move.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dratefen.klibs.database.Category

/**
 * Drawing nothing here hides the tab row's underline, because the chip colors already show which
 * chip is selected.
 */
private val emptyTabIndicator: @Composable (List<TabPosition>) -> Unit = {/*Empty*/ }

@Composable
fun FilterRow(
    selectedSubCategory: MutableState<Category>,
    categoryChildren: List<Category>,
    onFilterSelected: (Category) -> Unit,
) {
    // This is recomputed only when the selected category changes, not when categoryChildren
    // changes. With child type_ids 5, 7 and 9 and a selected type_id of 7, the index is 1. If no
    // child matches, the index is -1.
    val tabSelectedIndex = remember(selectedSubCategory.value) {
        categoryChildren.indexOfFirst { it.type_id == selectedSubCategory.value.type_id }
    }
    ScrollableTabRow(
        selectedTabIndex = tabSelectedIndex,
        edgePadding = 16.dp,
        containerColor = Color.Transparent,
        divider = { },
        indicator = emptyTabIndicator
    ) {
        // Selection is decided by comparing type_id, not by position, so two children sharing one
        // type_id would both appear selected.
        categoryChildren.forEachIndexed { _, category ->
            ChoiceChipContent(
                text = category.type_name,
                selected = (selectedSubCategory.value.type_id == category.type_id),
                onClick = { onFilterSelected(category) },
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 16.dp),
            )
        }
    }

}

@Composable
private fun ChoiceChipContent(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A selected chip takes the secondary container colors, and any other chip takes the surface
    // colors.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.secondaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceContainer
    }
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.onSecondaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    Surface(
        onClick = onClick,
        modifier = modifier,
        color = containerColor,
        contentColor = contentColor,
        shape = MaterialTheme.shapes.medium
    ) {
        // A selected chip uses 8 dp of horizontal padding instead of 16, which partly offsets the
        // width added by the check icon.
        Row(
            modifier = Modifier.padding(
                horizontal = if (selected) 8.dp else 16.dp,
                vertical = 8.dp
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            if (selected) {
                // The icon reuses the chip text as its content description.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = text,
                    modifier = Modifier
                        .height(18.dp)
                        .padding(end = 8.dp)
                )
            }
            Text(text = text, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
