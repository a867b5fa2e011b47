package com.dratefen.design.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import com.dratefen.kui.KTopAppBar

/**
 * Chooses the layout by isTv. isFullScreen reaches only the phone layout, so the TV path never
 * reads or changes it.
 */
@Composable
fun TableDetailScreenContainer(
    modifier: Modifier,
    playerContent: @Composable () -> Unit,
    mediaInfoContent: @Composable () -> Unit,
    episodeContent: @Composable () -> Unit,
    onBackPressed: () -> Unit,
    isFullScreen: MutableState<Boolean>,
    isTv: Boolean,
    videoContainerSize: MutableState<IntSize>
) {
    if (isTv) {
        // On TV, back goes through the app bar's back button, not the detail container.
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
