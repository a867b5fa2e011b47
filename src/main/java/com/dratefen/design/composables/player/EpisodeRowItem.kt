/*
 * Draws one episode button inside a lazy list and marks the row whose index matches the current
 * play item. Focus changes and clicks both increment a shared counter that the auto-hide logic can
 * watch. A click builds a new CurrentPlayItem for that row and passes it to the caller's callback.
 */
package com.dratefen.design.composables.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.NameUrl
import com.dratefen.kui.KButton
import java.util.ArrayList

class EpisodeRowItem(private val episodeList: ArrayList<NameUrl>, private val currentPlayItem: State<CurrentPlayItem?>, private val autoHideTimer: MutableIntState, private val onMediaItemClick: (playItem: CurrentPlayItem) -> Unit)  {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must lie within episodeList, or this lookup throws.
        val item = episodeList[index]
        // With playItemIndex 2, only row 2 gets the play marker; a null current item marks no row.
        val text = if (currentPlayItem.value?.playItemIndex == index) "\u25b6\ufe0f ${item.name}" else item.name

        KButton(
            // Any focus change counts as activity and resets the auto-hide countdown
            modifier = Modifier.onFocusChanged(remember(autoHideTimer) {
                {
                    autoHideTimer.intValue += 1
                }
            }),
            text = text,
            onClick = remember(
                index,
                onMediaItemClick,
                currentPlayItem,
                item,
                autoHideTimer
            ) {
                {
                    onMediaItemClick(
                        CurrentPlayItem(
                            playFromItemKey = currentPlayItem.let {
                                // The new item keeps the current item's playFromItemKey, read when
                                // the click happens; only the index and the episode change.
                                it.value?.playFromItemKey ?: ""
                            },
                            playItemIndex = index,
                            playItem = item
                        )
                    )
                    autoHideTimer.intValue += 1
                }
            }
        )
    }

}
