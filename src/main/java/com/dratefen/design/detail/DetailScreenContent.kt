/*
 * Builds the media detail screen by collecting the view model's history, play map and current play
 * item, and passing them to a player, a media info section and an episode list inside
 * DetailScreenContainer. Four remembered MutableState objects (controller visibility, fullscreen,
 * landscape video, container size) are handed to both the player and the container, so a write by
 * either side is seen by the other. The player is remembered per media item as movable content,
 * and each play start adds a history record on an IO coroutine. HandleFullScreenEffect follows the
 * fullscreen flag to hide or show the system bars, and restores them when the screen leaves
 * composition.
 */
package com.dratefen.design.detail

import android.app.Activity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.design.composables.player.KPlayer
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.loge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun DetailScreenContent(viewModel: DetailViewModel, onBackPressed: () -> Unit, navToDetail: (MediaItem) -> Unit) {
    loge("player detail screen content")
    val historyInfo = viewModel.historyInfo.collectAsStateWithLifecycle()

    val playMap = viewModel.playMap.collectAsStateWithLifecycle()
    // The State object itself, not only its value, is passed to KPlayer and EpisodeContent, so
    // each reads the latest item when it needs it.
    val currentPlayItem = viewModel.currentPlayItem.collectAsState()

    // These states live only in this composition; both KPlayer and DetailScreenContainer receive
    // the same instances.
    val isControllerVisible = remember { mutableStateOf(false) }
    val isFullScreen = remember { mutableStateOf(false) }
    val isLandscapeVideo = remember { mutableStateOf(true) }
    val videoContainerSize = remember { mutableStateOf(IntSize.Zero) }

    HandleFullScreenEffect(isFullScreen)

    val coroutineScope = rememberCoroutineScope()

    // Player is kept as movable content so it survives moving between layouts
    val playerContent = remember(viewModel.mediaItem) {
        loge("player player content")
        movableContentOf {KPlayer(
            videoName = viewModel.mediaItem.vod_name,
            videoImg = viewModel.mediaItem.vod_pic,
            onPlay = remember(coroutineScope, viewModel, currentPlayItem) {
                {
                    // Record the started item in the play history
                    coroutineScope.launch(Dispatchers.IO) {
                        // The values come from currentPlayItem when the coroutine runs, so the
                        // record stores the item, its index and name as they are at that moment,
                        // plus the node base URL and the current time.
                        AppDatabase.getMediaHistoryRepository().addHistory(
                            MediaHistoryInfo(
                                vod_id = viewModel.mediaItem.vod_id,
                                sourceUrl = NodeConfigHelper.getBaseUrl(),
                                playFromItem = currentPlayItem.value!!.playFromItemKey,
                                playItemIndex = currentPlayItem.value!!.playItemIndex,
                                playItemName = currentPlayItem.value!!.playItem.name,
                                timeStamp = System.currentTimeMillis(),
                                mediaItem = viewModel.mediaItem,
                            )
                        )
                    }
                }
            },
            isFullScreen = isFullScreen,
            isLandscapeVideo = isLandscapeVideo,
            isControllerVisible = isControllerVisible,
            videoContainerSize = videoContainerSize,
            currentPlayItemFlow = currentPlayItem,
            playMap = playMap.value,
            onPlayItemChange = remember (viewModel) {
                { viewModel.onPlayItemChanged(it) }
            }
        )
        }
    }
    // The container gets the same shared states as the player, so it can lay out the player
    // content and the sections around it according to fullscreen, orientation and size.
    DetailScreenContainer(
        modifier = Modifier.fillMaxSize(),
        playerContent = { playerContent() },
        mediaInfoContent = {
            MediaInfoContent(
                item = viewModel.mediaItem,
            )
        },
        episodeContent = {
            EpisodeContent(
                currentPlayItem = currentPlayItem,
                map = playMap.value,
                info = historyInfo.value,
                onMediaItemClick = remember (viewModel) {
                    {
                        // Tapping an episode changes the item and also forces fullscreen, so the
                        // newly chosen episode always opens in fullscreen.
                        viewModel.onPlayItemChanged(it)
                        if (!isFullScreen.value) isFullScreen.value = true
                    }
                },
            )
        },
        onBackPressed = onBackPressed,
        isFullScreen = isFullScreen,
        videoContainerSize = videoContainerSize,
        isLandscapeVideo = isLandscapeVideo,
        isControllerVisible = isControllerVisible,
    )

    // This runs in the composable body, so it is called again on every recomposition of this
    // function.
    analyticsOnScreen("MediaDetailScreen")
}

@Composable
private fun HandleFullScreenEffect(isFullScreen: MutableState<Boolean>) {
    val context = LocalContext.current
    // The context must be an Activity; any other context makes this cast throw.
    val window = (context as Activity).window

    // Keyed on the flag's value, so the block runs again each time fullscreen flips, including
    // once with false on first composition.
    LaunchedEffect(isFullScreen.value) {
        // In fullscreen, false lets the content draw under the system bar areas; otherwise, true
        // keeps it inset.
        WindowCompat.setDecorFitsSystemWindows(
            window,
            !isFullScreen.value
        )
        WindowInsetsControllerCompat(
            window,
            window.decorView
        ).apply {
            if (isFullScreen.value) {
                hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            } else {
                show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    // Restore the system bars when leaving the screen
    DisposableEffect(Unit) {
        // Runs once when the screen leaves composition and resets both settings, whatever the last
        // fullscreen state was.
        onDispose {
            WindowCompat.setDecorFitsSystemWindows(
                window,
                true
            )
            WindowInsetsControllerCompat(window, window.decorView)
                .show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }
}
