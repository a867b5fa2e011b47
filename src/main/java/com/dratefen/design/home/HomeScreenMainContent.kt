/*
 * Builds the home screen's vertically scrolling main content from a successful home state. From
 * top to bottom it shows a category row, a "last update" header with the recently updated media
 * row, and a watch-history header with the history media row. Both headers show a small spinner
 * while the state is flagged as cache, and a dimmed tip otherwise. HomeMediaListRow draws each
 * media list as a horizontally scrolling row of cards and renders nothing when its list is null.
 */
package com.dratefen.design.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dratefen.core.Constants.MAX_WATCHED_MEDIA_COUNT
import com.dratefen.core.beans.MediaItem
import com.dratefen.design.R
import com.dratefen.design.composables.MediaItemCard
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KIcon
import com.dratefen.kui.KText

@Composable
fun HomeScreenMainContent(
    homeUIState: HomeUIState.Success,
    navToDetail: (MediaItem)->Unit,
    onItemClick: (Category) -> Unit
) {

    // Keyed on the state, so the count is read again whenever an unequal state object arrives.
    // Otherwise the remembered value is reused across recompositions.
    val totalMediaCount = remember(homeUIState) { homeUIState.totalMediaCount }

    LazyColumn(modifier = Modifier.fillMaxSize()) {

        item {
            //List<Category>(分类集合)

            HomeCategoryLazyRow(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                categoryList = homeUIState.categoryList,
                onItemClick = onItemClick
            )

        }

        item {
            Row(modifier = Modifier.padding(start = 24.dp, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                KIcon(imageVector = androidx.compose.material.icons.Icons.Default.Refresh, modifier = Modifier.padding(end = 8.dp))
                KText(text = stringResource(R.string.home_last_update_row_title))
                // The weighted spacer takes the free width, which pushes the spinner or tip to the
                // end of the row.
                Spacer(Modifier.weight(1f))

                // While the shown data comes from cache, a spinner replaces the source-and-count
                // tip.
                if(homeUIState.isCache){
                    MiniLoading()
                } else{
                    // The format string receives the current media node source name and then the
                    // total count. If no source is configured, a fixed fallback label is used in
                    // place of the name.
                    KText(
                        modifier = Modifier.alpha(0.65f),
                        text = String.format(
                            stringResource(R.string.home_last_update_row_right_tip) ,
                            NodeConfigHelper.getMediaNodeSource()?.name ?: "请设置源",
                            totalMediaCount,
                        )
                    )
                }

                // A fixed 32dp gap keeps the right-hand tip away from the screen edge.
                Spacer(Modifier.width(32.dp))
            }
        }

        item {
            //Category(内容分类, 在Home的这里指的是最近更新), 这里Category是MediaItem的分类
            HomeMediaListRow(homeUIState.recentMediaList, navToDetail = navToDetail)
        }

        item {
            Row(modifier = Modifier.padding(start = 24.dp, top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                KIcon(imageVector = androidx.compose.material.icons.Icons.Default.History, modifier = Modifier.padding(end = 8.dp))
                KText(text = stringResource(R.string.home_watched_history_row_title))
                Spacer(Modifier.weight(1f))
                if(homeUIState.isCache){
                    MiniLoading()
                } else{
                    // The history tip is formatted with MAX_WATCHED_MEDIA_COUNT, the configured
                    // cap, rather than the actual number of items in the history list.
                    KText(
                        modifier = Modifier.alpha(0.65f),
                        text = String.format(
                            stringResource(R.string.home_watched_history_row_right_tip) , MAX_WATCHED_MEDIA_COUNT
                        )
                    )
                }
                Spacer(Modifier.width(32.dp))
            }
        }


        item {
            // The flag is passed through to every card so that MediaItemCard can render history
            // entries differently.
            HomeMediaListRow(homeUIState.historyMediaList, isHomeHistoryRow = true, navToDetail = navToDetail)
        }

    }

}

@Composable
private fun MiniLoading() {
    // The fixed 24dp size lets the spinner sit inline inside a header row.
    CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
    )
}

@Composable
private fun HomeMediaListRow(
    mediaList: List<MediaItem>? = null,
    isHomeHistoryRow: Boolean = false,
    navToDetail: (MediaItem) -> Unit,
) {

    // Computed once for this row's composition: 0dp between cards on television devices, 16dp
    // elsewhere.
    val spacing = remember { if (isTelevision()) 0.dp else 16.dp }

    // A null list skips the LazyRow entirely, including its 16dp top padding. An empty list still
    // lays out the padded, empty row.
    if (mediaList != null) {
        LazyRow(
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
        ) {
            // Keys are the positions 0 to size-1, so they are unique within the row. Each key
            // follows a slot position, not a particular media item.
            items(mediaList.size, key = { it }) { index ->

                val item = mediaList[index]

                MediaItemCard(item, isHomeHistoryRow, navToDetail)

            }
        }
    }

}
