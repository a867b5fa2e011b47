/*
 * Lays out a detail screen as a row with a fixed-width left column (the player box above the
 * episode panel) and a right panel holding the media info. The player box size comes from the
 * screen height, and its measured pixel size is written back into the caller's videoContainerSize
 * state. The three content slots come from the caller and are only placed here.
 */
package com.dratefen.design.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.dratefen.kui.KSurface

/**
 * TV detail layout: the player and the episode list on the left, the media info on the right.
 **/
@Composable
fun TVDetailScreenContainer(
    modifier: Modifier,
    playerContent: @Composable () -> Unit,
    mediaInfoContent: @Composable () -> Unit,
    episodeContent: @Composable () -> Unit,
    videoContainerSize: MutableState<IntSize>
) {

    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Player takes 60% of the screen height with a 16:9 width
    val containerHeight = remember {
        screenHeight * 6 / 10
    }
    val containerWidth = remember {
        // Continuing that example, 432 / 9 * 16 gives a width of 768.dp.
        containerHeight / 9 * 16
    }
    Row(
        modifier = modifier
            .background(Color.Green)
            .padding(16.dp)
            .fillMaxSize()

    ) {

        Column(
            modifier = Modifier
                .width(containerWidth)
                .fillMaxHeight()
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(containerHeight)
                    .onSizeChanged { size ->
                        videoContainerSize.value = size
                    },
                contentAlignment = Alignment.TopStart
            ) {
                playerContent()
            }

            // Because fillMaxSize comes after the fixed-height box in the Column, the episode
            // panel takes the column's remaining height.
            KSurface(modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxSize(),
                content = {
                    episodeContent()
                })
        }

        // This panel takes whatever width the Row has left after the fixed-width left column.
        KSurface(modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp),
            content = {
                Box(modifier = Modifier.padding(16.dp)) {
                    // Putting the media info in a single item makes it scroll vertically when it
                    // is taller than the panel.
                    LazyColumn {
                        item {
                            mediaInfoContent()
                        }
                    }
                }
            })
    }
}
