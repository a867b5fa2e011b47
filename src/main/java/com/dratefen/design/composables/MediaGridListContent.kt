/*
 * Shows a paged grid of media cards, choosing between a loading view, an empty-data tip and the
 * grid from the paging load states. The refresh state is checked first, so it decides the whole
 * screen; the append state only adds a footer or an overlaid loading pill while the grid stays
 * visible. Failed loads trigger a retry on the paging items instead of showing an error view.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems

import com.dratefen.core.beans.MediaItem
import com.dratefen.design.R
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KSurface
import com.dratefen.kui.KText
import com.dratefen.kui.composables.LoadingContent
import com.dratefen.kui.composables.TextContent

/**
 * Tồn tại 4 trạng thái cho Grid Content:
 * 1. Requesting (Đang tải dữ liệu)
 * 2. Empty (Không có dữ liệu)
 * 3. Error (Lỗi tải dữ liệu)
 * 4. Complete
 */
@Composable
fun MediaGridListContent(
    modifier: Modifier = Modifier,
    items: LazyPagingItems<MediaItem>?,
    navToDetail: (MediaItem) -> Unit,
    noneDataTip: String = stringResource(R.string.category_list_no_data),
    loadingTip: String = "",
) {
    // With no paging items, nothing is drawn, not even the surface.
    if (items == null) return

    // Remembered outside the when, so the same grid state (and scroll position) is reused when a
    // refresh swaps the grid out and back in.
    val gridState = rememberLazyGridState()

    KSurface(
        modifier = modifier.fillMaxSize(),
    ) {
        // Branch order matters: a loading or failed refresh wins over an empty count, so an empty
        // list during a refresh shows the loading view rather than the no-data tip.
        when {
            items.loadState.refresh is LoadState.Loading -> {
                LoadingContent(msg = loadingTip)
            }

            items.loadState.refresh is LoadState.Error -> {
                LoadingContent(msg = loadingTip)
                // A failed refresh shows the loading view instead of an error view and asks the
                // pager to retry once per entry into this branch, so the user never sees an error
                // state here.
                LaunchedEffect(Unit) {
                    items.retry()
                }
            }

            items.itemCount == 0 -> {
                TextContent(text = noneDataTip)
            }

            else -> {
                // No spacing between cards on TV
                val horizontalSpacing by remember {
                    // Remembered, so the spacing is decided when this branch first composes and is
                    // used for both row and column gaps.
                    derivedStateOf { if (isTelevision()) 0.dp else 16.dp }
                }

                val gridCells = remember {
                    // Fits as many columns as the width allows at the given minimum; with a 120dp
                    // minimum and 16dp spacing, a 368dp content area gives (368+16)/(120+16) = 2
                    // columns.
                    GridCells.Adaptive(minSize = MediaCardSize.width)
                }

                Box(modifier = Modifier.fillMaxSize()) {
                    LazyVerticalGrid(
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        columns = gridCells,
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(horizontalSpacing),
                        horizontalArrangement = Arrangement.spacedBy(horizontalSpacing),
                    ) {
                        // Inside this lambda, items still refers to the paging items. Reading
                        // items[index] lets the pager load around that position and can return
                        // null for an unloaded slot, which then renders as an empty cell.
                        items(
                            count = items.itemCount,
                            key = { index -> index },
                            contentType = { "media_item" },
                        ) { index ->
                            val item = items[index]
                            if (null != item) {
                                // Ties the card's composition to the media id, so a slot showing a
                                // different item after a refresh gets fresh card state.
                                key(item.vod_id) {
                                    MediaItemCard(item, onMediaItemClick = navToDetail)
                                }
                            }
                        }

                        // The 32dp full-width footer is only added while no append is running or
                        // failing, leaving space below the last row.
                        if (items.loadState.append is LoadState.NotLoading) {
                            item(
                                span = { GridItemSpan(maxLineSpan) },
                                contentType = "footer",
                            ) {
                                Box(modifier = Modifier.height(32.dp))
                            }
                        }
                    }

                    // Drawn inside the Box after the grid, so the indicator overlays the grid at
                    // the Box's default top-start alignment.
                    when (items.loadState.append) {
                        is LoadState.Loading -> {
                            LoadingIndicator()
                        }

                        is LoadState.Error -> {
                            // Keyed on Unit, the retry runs when this branch enters composition,
                            // not on every recomposition.
                            LaunchedEffect(Unit) {
                                items.retry()
                            }
                        }

                        else -> Unit
                    }
                }
            }
        }
    }
}

@Composable
private fun LoadingIndicator() {
    // The background is rounded only on the start side (50% top-start and bottom-start), giving a
    // half-pill that is square on its end edge.
    Row(
        modifier = Modifier
            .wrapContentSize()
            .background(
                color = Color.Black.copy(alpha = 0.5f),
                shape = RoundedCornerShape(
                    topStartPercent = 50,
                    topEndPercent = 0,
                    bottomEndPercent = 0,
                    bottomStartPercent = 50,
                )
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator()
        Spacer(modifier = Modifier.width(16.dp))
        KText(
            text = stringResource(R.string.loading_wait),
        )
    }
}
