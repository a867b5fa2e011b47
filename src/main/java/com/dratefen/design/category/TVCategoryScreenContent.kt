/*
 * Wraps caller content in a TV modal navigation drawer that lists the subcategories of a parent
 * category, and keeps the drawer's open state mirrored in the view model. The Menu key, the back
 * key and a click on a drawer item each change the drawer, and each change is pushed to
 * viewModel.setDrawerOpen. Focus requesters keyed by subcategory move focus to the selected item
 * while the drawer is open. Private DrawerState helpers switch the value with setValue instead of
 * animating.
 */
package com.dratefen.design.category

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.ModalNavigationDrawer
import androidx.tv.material3.Surface
import androidx.tv.material3.rememberDrawerState

import com.dratefen.klibs.database.Category

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun TVCategoryScreenContent(
    parentCategory: Category,
    selectedSubCategory: MutableState<Category>,
    onSubCategoryClick: (Category) -> Job,
    navToSearch: () -> Unit,
    content: @Composable () -> Unit,
    viewModel: CategoryViewModel
) {

    val scope = rememberCoroutineScope()

    val drawerState = rememberDrawerState(DrawerValue.Closed)

    val isDrawerOpen by viewModel.drawerOpen.collectAsStateWithLifecycle()

    // Runs once when this enters composition and reopens the drawer if the view model last
    // recorded it as open.
    LaunchedEffect(Unit) {
        if(isDrawerOpen) drawerState.open()
    }

    // Copies every drawer value change into the view model, including changes the drawer makes
    // itself.
    LaunchedEffect(drawerState.currentValue){
        viewModel.setDrawerOpen(drawerState.isOpen)
    }

    // Back is only intercepted while the drawer is open; otherwise the default back handling runs.
    BackHandler(enabled = drawerState.isOpen) {
        scope.launch {
            drawerState.close()
            viewModel.setDrawerOpen(drawerState.isOpen)
        }
    }

    // A category with null children yields a list containing only itself, so the drawer always has
    // at least one entry.
    val subCategories = parentCategory.children ?: listOf(parentCategory)

    // Keyed on the list, so requesters keep their identity across recompositions; equal categories
    // share a single map entry.
    val focusRequesters = remember(subCategories) {
        subCategories.associateWith { FocusRequester() }.toMutableMap()
    }

    // Sets the selection before calling the callback; the close is launched, so the click returns
    // without waiting.
    val onDrawerItemClick = { category: Category ->
        selectedSubCategory.value = category
        onSubCategoryClick(category)
        scope.launch {
            drawerState.close()
        }
    }

    Surface {

        val brush = Brush.horizontalGradient(listOf(Color.DarkGray, Color.Transparent))

        ModalNavigationDrawer(

            drawerContent = {
                DrawerContent(drawerState, navToSearch, subCategories, selectedSubCategory, focusRequesters, onDrawerItemClick)
            },

            // The menu key opens or closes the drawer
            modifier = Modifier
                .onKeyEvent {
                // Only a Menu KeyDown is consumed; KeyUp and other keys return false and pass on.
                when {
                    (it.key == Key.Menu && it.type == KeyEventType.KeyDown) -> {
                        scope.launch {
                            drawerState.toggle()
                            viewModel.setDrawerOpen(drawerState.isOpen)
                        }
                        true
                    }

                    else -> false
                }
            },
            drawerState = drawerState,
            scrimBrush = brush
        ) {
            content()
        }
    }

    // Re-runs when the selection or drawer value changes; an exception from requestFocus is
    // printed, not thrown.
    LaunchedEffect(selectedSubCategory.value, drawerState.currentValue) {
        if(drawerState.isOpen) {
            try {
                focusRequesters[selectedSubCategory.value]?.requestFocus()
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

private val DrawerState.isOpen: Boolean
    get() = currentValue == DrawerValue.Open


private fun DrawerState.open() {
    setValue(DrawerValue.Open)
}


private fun DrawerState.close() {
    setValue(DrawerValue.Closed)
}


private suspend fun DrawerState.toggle() {
    // Closed becomes Open, and any other value becomes Closed.
    when (currentValue == DrawerValue.Closed) {
        true -> {
            open()
        }

        false -> {
            close()
        }
    }
}
