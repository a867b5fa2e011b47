/*
 * Renders episode lists grouped by key, one header plus one horizontal row of episode buttons per
 * key of the map, inside a LazyColumn on television and a plain Column elsewhere. EpisodeContent
 * creates the shared state once (a coroutine scope, one scroll state per key, and the row and
 * index of the playing episode) and hands it to every EpisodeItem. EpisodeItem marks the button
 * whose item equals the current play item, records its row and index, and reports clicks as a
 * CurrentPlayItem of key, index and item. The first header carries a button that flips every row
 * between its start and its end.
 */
package com.dratefen.design.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SyncAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp

import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.NameUrl
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KButton
import com.dratefen.kui.KIconButton
import com.dratefen.kui.KText

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A null map renders an empty container, and rows appear in the HashMap's key iteration order.
 */
@Composable
fun EpisodeContent(
    currentPlayItem: State<CurrentPlayItem?>,
    map: HashMap<String, ArrayList<NameUrl>>?,
    info: MediaHistoryInfo?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Written during composition by the selected button's EpisodeItem and holds the scroll state
    // of the row that contains the playing episode.
    val playingItemRow = remember { mutableStateOf<LazyListState?>(null) }
    // Index of the playing episode within that row, and stays 0 until a selected button is
    // composed.
    val playingItemRequesterIndex = remember { mutableIntStateOf(0) }
    // Remembered so that each key keeps one scroll state across recompositions, which lets the
    // header toggle scroll every row that has been created.
    val rowStateMap = remember { hashMapOf<String, LazyListState>() }

    if (isTelevision()) {
        LazyColumn(Modifier.wrapContentSize()) {
            map?.keys?.forEach { flag ->
                item(key = flag) {
                    EpisodeItem(
                        flag,
                        scope,
                        currentPlayItem,
                        map,
                        info,
                        onMediaItemClick,
                        playingItemRow,
                        playingItemRequesterIndex,
                        rowStateMap
                    )
                }
            }
        }
    } else {
        // Off television every row is composed at once, and key(flag) ties each row's remembered
        // state to its key.
        Column(Modifier.wrapContentSize()) {
            map?.keys?.forEach { flag ->
                key(flag) {
                    EpisodeItem(
                        flag,
                        scope,
                        currentPlayItem,
                        map,
                        info,
                        onMediaItemClick,
                        playingItemRow,
                        playingItemRequesterIndex,
                        rowStateMap
                    )
                }
            }
        }
    }
}

@Composable
private fun EpisodeItem(
    flag: String,
    scope: CoroutineScope,
    currentPlayItem: State<CurrentPlayItem?>,
    map: HashMap<String, ArrayList<NameUrl>>,
    info: MediaHistoryInfo?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
    playingItemRow: MutableState<LazyListState?>,
    playingItemRequesterIndex: MutableIntState,
    rowStateMap: HashMap<String, LazyListState>,
) {
    val items = map[flag]

    // A key with no list or an empty list renders neither a header nor a row.
    if (items == null || items.isEmpty()) return

    // Computed once per key, so only the key that was first when this row was first composed gets
    // the toggle button.
    val isFirstRow = remember { map.keys.indexOf(flag) == 0 }
    // The toggle scrolls every row to this index, and since only the first row has the button, a
    // first row of 10 episodes sends every row to index 9.
    val lastIndex = items.lastIndex

    var reversed by remember { mutableStateOf(false) }
    PlayFromRow(
        isFirstRow,
        flag, info, items.lastOrNull()?.name ?: ""
    ) {
        // Toggles every row between its first and its last episode
        scope.launch {
            // Flipped before scrolling, so the first press (false to true) scrolls to the end.
            reversed = !reversed
            // Only rows already in rowStateMap move, so on television rows that have not yet been
            // composed are not scrolled.
            rowStateMap.values.forEach {
                if (reversed) {
                    it.scrollToItem(lastIndex)
                } else {
                    it.scrollToItem(0)
                }
            }
        }
    }

    Spacer(Modifier.height(8.dp))
    // Reusing the stored state keeps each row's scroll position and lets the toggle reach it.
    val rowState = rowStateMap.getOrPut(flag) { LazyListState() }
    LazyRow(
        state = rowState,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items(items.size) { index ->
            val isSelected: Boolean =
                currentPlayItem.value?.playItem == items[index]

            val isFirst = index == 0
            val isLast = index == items.size - 1

            // A middle item gets 8dp on both sides, the first gets 16dp at the start and the last
            // gets 16dp at the end, so a single-item row gets 16dp on both sides.
            val itemModifier = Modifier
                .padding(start = if (isFirst) 16.dp else 8.dp, end = if (isLast) 16.dp else 8.dp)
                .focusProperties {
                    if (isFirst) {
                        left = FocusRequester.Cancel
                    }
                    if (isLast) {
                        right = FocusRequester.Cancel
                    }
                }

            // The selected episode also records its row and index for focus handling
            val textLabel =
                if (isSelected) {
                    playingItemRow.value =
                        rowStateMap.getOrPut(flag) { LazyListState() }
                    playingItemRequesterIndex.intValue = index
                    "\u25B6\uFE0F " + items[index].name
                } else {
                    items[index].name
                }

            KButton(
                modifier = itemModifier,
                text = textLabel,
                onClick = remember(onMediaItemClick, flag, index, items) {
                    {
                        onMediaItemClick(
                            CurrentPlayItem(
                                flag,
                                index,
                                items[index],
                            )
                        )
                    }
                }
            )
        }
    }
}

@Composable
private fun PlayFromRow(
    isFirstRow: Boolean,
    flag: String,
    info: MediaHistoryInfo?,
    lastName: String,
    onClick: () -> Unit = {}
) {
    val node = remember { NodeConfigHelper.getMediaNodeSource() }
    val playerName = remember {
        // Falls back to the raw key when there is no node or no player name is mapped for it.
        node?.playerName?.get(flag) ?: flag
    }
    // With player name A, a history whose playFromItem equals this key with item name E3, and a
    // last episode E10, this reads "A (观看至: E3 更新至E10)", and without matching history it reads "A
    // (更新至E10)".
    val text =
        "$playerName (" + "${if (info != null && info.playFromItem == flag) "观看至:\u0020${info.playItemName}\u0020" else ""}" + "更新至" + lastName + ")"
    Row(
        Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        KText(text = text)
        // Only the first row shows the toggle that scrolls all rows.
        if (isFirstRow)
            KIconButton(Icons.Default.SyncAlt, onClick, Modifier)
    }

}
