/*
 * Lays out the phone detail page from slots that the caller supplies. It reports the player box's
 * measured pixel size back through videoContainerSize, which the player side reads to size the
 * video.
 */
package com.dratefen.design.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.dratefen.kui.KTopAppBar

/**
 * Phone detail layout: the top bar, the player at 16:9 below it, then the media info and the
 * episode lists.
 */
@Composable
fun PhoneDetailScreenContainer(
    modifier: Modifier,
    playerContent: @Composable () -> Unit,
    mediaInfoContent: @Composable () -> Unit,
    episodeContent: @Composable () -> Unit,
    onBackPressed: () -> Unit,
    isFullScreen: MutableState<Boolean>,
    videoContainerSize: MutableState<IntSize>
) {
    KTopAppBar(title = "详情", onBackPressed = onBackPressed) {
        Column(modifier) {
            // The box is full width at a 16:9 ratio, so a box 1280 pixels wide is 720 pixels high,
            // and onSizeChanged reports that size whenever it changes.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .onSizeChanged { videoContainerSize.value = it }
            ) {
                playerContent()
            }
            // Only the info and the episodes scroll, while the player stays fixed above them.
            LazyColumn {
                // The info gets 16dp of padding, and the episode content is placed as given.
                item { Box(Modifier.padding(16.dp)) { mediaInfoContent() } }
                item { episodeContent() }
            }
        }
    }
}
