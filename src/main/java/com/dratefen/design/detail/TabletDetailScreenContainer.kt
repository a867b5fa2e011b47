package com.dratefen.design.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import com.dratefen.kui.KTopAppBar

/**
 * Chooses the layout by isLandscape. isFullScreen reaches only the phone layout, so the landscape
 * (TV layout) path never reads or changes it.
 */
@Composable
fun TabletDetailScreenContainer(
    modifier: Modifier,
    playerContent: @Composable () -> Unit,
    mediaInfoContent: @Composable () -> Unit,
    episodeContent: @Composable () -> Unit,
    onBackPressed: () -> Unit,
    isFullScreen: MutableState<Boolean>,
    isLandscape: Boolean,
    videoContainerSize: MutableState<IntSize>
) {
    if (isLandscape) {
        // In landscape, back goes through the app bar's back button, not the detail container.
        KTopAppBar(
            title = "详情",
            onBackPressed = onBackPressed,
            actions = {},
        ) {
            TVDetailScreenContainer(
                modifier,
                playerContent,
                mediaInfoContent,
                episodeContent,
                videoContainerSize
            )
        }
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
