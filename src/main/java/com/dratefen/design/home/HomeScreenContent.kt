/*
 * Renders the home screen from HomeViewModel's uiState, showing a loader, the top bar with main
 * content, or one of two retry views, and passes user actions to the navigation callbacks. Opening
 * search, detail or a non-TV category sets a saveable flag. HistoryUpdateEffect clears that flag
 * on the next ON_RESUME and asks the model to refresh history once. TV-category clicks go through
 * handleTvNavigation instead. AutoTvPlayEffect may open TV on first entry on television devices.
 */
package com.dratefen.design.home

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dratefen.core.Constants.IPTV_TYPE_ID
import com.dratefen.core.beans.MediaItem
import com.dratefen.design.R
import com.dratefen.design.composables.ErrorRetrySettingContent
import com.dratefen.core.AppCache
import com.dratefen.klibs.SPUtil
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.isTelevision
import com.dratefen.klibs.showToast
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.kui.KIconButton
import com.dratefen.kui.KTopAppBar
import com.dratefen.kui.composables.LoadingContent

/**
 * The default model is keyed by the current base URL, so switching to another node gives a
 * separate HomeViewModel instance rather than reusing the old one.
 */
@Composable
fun HomeScreenContent(
    model: HomeViewModel = viewModel(key = NodeConfigHelper.baseUrlFlow.value),
    onBackPressed: () -> Unit,
    navToSettings: () -> Unit,
    navToDetail: (MediaItem) -> Unit,
    navToCategory: (Category) -> Unit,
    navToSearch: () -> Unit,
    navToTelevision: () -> Unit
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so state changes made while another
    // page is on top reach the UI on return.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Set when leaving for search, detail or a category. The next ON_RESUME consumes it to refresh
    // history once. It is saveable, so it is kept while the page is away and across recreation.
    val needUpdateHistory = rememberSaveable { mutableStateOf(false) }
    // Only used to decide whether a blocked TV source may still be opened.
    val isPrivateMode by AppCache.isPrivateModeFlow().collectAsStateWithLifecycle()

    HomeEnterContent(content = {
        when (state) {
            is HomeUIState.Loading -> {
                LoadingContent(msg = stringResource(R.string.loading_wait))
            }

            is HomeUIState.Success -> {
                KTopAppBar(
                    title = stringResource(id = R.string.home_title),
                    notice = AppCache.appConfig?.notice.orEmpty(),
                    onBackPressed = onBackPressed,
                    actions = {
                        HomeTopBarActions(
                            onSearch = remember(navToSearch) {
                                {
                                    navToSearch()
                                    // Set after navigating so the flag is already true when this
                                    // page resumes.
                                    needUpdateHistory.value = true
                                }
                            }, onSettings = navToSettings
                        )
                    },
                    content = {
                        val onMediaClick =
                            remember(navToDetail) { { mediaItem: MediaItem -> navToDetail(mediaItem); needUpdateHistory.value = true } }
                        val onCategoryClick = remember(navToSettings, context, isPrivateMode, navToTelevision, navToCategory) {
                            { category:Category ->
                                // type_id -1 marks the TV category
                                if(category.type_id == IPTV_TYPE_ID){
                                    // TV clicks never set the history flag, so returning from TV
                                    // does not refresh history.
                                    handleTvNavigation(navToSettings, context, navToTelevision, isPrivateMode)
                                }else{
                                    navToCategory(category); needUpdateHistory.value = true
                                }
                            }
                        }
                        HomeScreenMainContent(state as HomeUIState.Success, onMediaClick, onCategoryClick)
                    }
                )
            }

            is HomeUIState.HomeError -> {
                ErrorRetrySettingContent(
                    msg = stringResource(R.string.home_error_node_message),
                    onSettings = navToSettings,
                    onRetry = remember(model) { model::retryFetchHome }
                )
            }

            is HomeUIState.ConfigError -> {
                ErrorRetrySettingContent(
                    msg = stringResource(R.string.home_error_config_message),
                    onSettings = navToSettings,
                    onRetry = remember(model) { model::retryFetchNode }
                )
            }
        }
    })

    // These effects sit outside the when, so they run whatever the current UI state is.
    AutoTvPlayEffect(navToTelevision)
    HistoryUpdateEffect(needUpdateHistory, model)
    analyticsOnScreen(pageName = "HomeScreen")
}


@Composable
private fun HomeTopBarActions(
    onSearch: () -> Unit,
    onSettings: () -> Unit
) {
    KIconButton(Icons.Default.Search, onClick = onSearch)
    Spacer(Modifier.width(8.dp))
    KIconButton(Icons.Default.Settings, onClick = onSettings)
    Spacer(Modifier.width(8.dp))
}

@Composable
private fun AutoTvPlayEffect(navToTelevision: () -> Unit) {
    // Saveable so that, once TV has been opened automatically, recreating the screen does not open
    // it again; if the conditions failed it stays true and is checked again on a later first
    // composition.
    val firstEnter = rememberSaveable { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        if (firstEnter.value && isTelevision() && SPUtil.getAutoTv()) {
            val nodeTvSource = NodeConfigHelper.getNodeTvSource()
            if (nodeTvSource != null && !nodeTvSource.block) {
                firstEnter.value = false
                navToTelevision()
            }
        }
        // Cleared every time the effect runs, whether or not TV was opened.
        SPUtil.saveFirstRun(false)
    }
}

@Composable
private fun HistoryUpdateEffect(state: MutableState<Boolean>, model: HomeViewModel) {
    val lifeCycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifeCycleOwner.lifecycle
    // Keyed on the lifecycle, so a new owner removes the old observer before adding a new one.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Example: open a detail, the flag becomes true, come back, ON_RESUME clears it
                // and refreshes once; later resumes without new navigation do nothing.
                if (state.value) {
                    state.value = false
                    model.updateHistoryOnResume()
                }
            }
        }
        // A newly added observer is sent the events up to the current state, so a page already
        // resumed gets ON_RESUME at once.
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

/**
 * The checks run in order: missing source, then block, then open.
 */
private fun handleTvNavigation(
    navToSettings: () -> Unit,
    context: Context,
    navToTV: () -> Unit,
    isPrivateMode: Boolean
) {
    // No source at all sends the user to settings with a toast.
    val nodeTv = NodeConfigHelper.getNodeTvSource();
    if (nodeTv == null) {
        navToSettings()
        showToast(context.getString(R.string.tv_no_data))
    } else if (isTelevision() && nodeTv.block && !isPrivateMode) {
        showToast(context.getString(R.string.tv_block_message))
    } else {
        navToTV()
    }
}
