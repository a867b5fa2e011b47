/*
 * Chooses the detail screen layout: the full-screen player when isFullScreen is true, otherwise a
 * TV, tablet or phone container given the same content slots. While full screen, Back leaves full
 * screen instead of reaching onBackPressed. Screen orientation is tracked for the tablet layout.
 * The phone orientation switch is driven by the video's shape and the full-screen flag.
 */
package com.dratefen.design.detail

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.IntSize
import com.dratefen.design.composables.player.FullScreenPlayer
import com.dratefen.klibs.isTelevision

@Composable
fun DetailScreenContainer(
    modifier: Modifier = Modifier,
    playerContent: @Composable () -> Unit,
    mediaInfoContent: @Composable () -> Unit,
    episodeContent: @Composable () -> Unit,
    onBackPressed: () -> Unit,
    isFullScreen: MutableState<Boolean>,
    videoContainerSize: MutableState<IntSize>,
    isLandscapeVideo: MutableState<Boolean>,
    isControllerVisible: MutableState<Boolean>,
) {
    val configuration = LocalConfiguration.current
    // A smallest width of 600dp or more selects the tablet layout.
    val isTablet: Boolean = remember { configuration.smallestScreenWidthDp >= 600 }
    val isLandscapeScreen = remember { mutableStateOf(false) }

    // Re-runs whenever a new configuration instance arrives, as on rotation; until the first run
    // the value is false, so the first frame is laid out as portrait.
    LaunchedEffect(configuration) {
        isLandscapeScreen.value = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // The callback is remembered against the state object so it is not rebuilt on each
    // recomposition; setting false recomposes into the non-full-screen branch below.
    BackHandler(enabled = isFullScreen.value, onBack = remember(isFullScreen) { { isFullScreen.value = false; } })
    PhoneScreenOrientationSwitch(isLandscapeVideo, isFullScreen.value);

    // The caller's modifier goes to the chosen child container, not to this Box, and the
    // full-screen player receives none.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (isFullScreen.value) {
            FullScreenPlayer(playerContent, videoContainerSize)
        } else {
            // TV is checked before screen width, so a television gets the TV layout whatever its
            // size; that layout receives no back or full-screen hooks.
            if (isTelevision()) {
                TVDetailScreenContainer(
                    modifier,
                    playerContent,
                    mediaInfoContent,
                    episodeContent,
                    videoContainerSize,
                )
            } else {
                if (isTablet) {
                    TabletDetailScreenContainer(
                        modifier,
                        playerContent,
                        mediaInfoContent,
                        episodeContent,
                        onBackPressed,
                        isFullScreen,
                        isLandscapeScreen.value,
                        videoContainerSize
                    )
                } else {
                    PhoneDetailScreenContainer(
                        modifier,
                        playerContent,
                        mediaInfoContent,
                        episodeContent,
                        onBackPressed,
                        isFullScreen,
                        videoContainerSize
                    )
                }
            }
        }
    }
}
