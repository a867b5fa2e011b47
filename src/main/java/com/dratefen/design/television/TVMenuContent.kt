/*
 * Shows a two-level channel picker: the group names of tvGroup in one list and the channels of the
 * chosen group in another, with the playing channel marked. When isTelevision() is true, the lists
 * are two vertical columns side by side, and moving focus onto a group switches the channel list.
 * Otherwise they are two horizontal rows at the bottom of the screen, and a group changes only on
 * click. Two remembered states, the group index and its channel list, are always written together
 * so the second list follows the first. Focus and clicks bump autoHideTimer, and choosing a
 * channel hands it to onChannelClick.
 */
package com.dratefen.design.television

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItemDefaults
import com.dratefen.core.beans.TVChannel
import com.dratefen.design.R
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KIcon
import com.dratefen.kui.KListItem
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType

/**
 * Within this function autoHideTimer is only ever incremented by one, so its value serves as a
 * count of user activity rather than a time.
 */
@Composable
fun TVMenuContent(
    modifier: Modifier = Modifier,
    tvGroup: Map<String, List<TVChannel>>,
    currentChannel: MutableState<TVChannel?>,
    autoHideTimer: MutableIntState,
    onChannelClick: (TVChannel) -> Unit
) {
    // Position in tvGroup.keys iteration order, starting at the first group; remembered without
    // keys, so it keeps its value across recompositions.
    val currentGroupKeyIndex = remember { mutableIntStateOf(0) }
    // Seeded from the first key, so this assumes tvGroup has at least one key; the map lookup can
    // give null, which the lists below treat as zero items.
    val currentSubChannelValues =
        remember { mutableStateOf(tvGroup[tvGroup.keys.elementAt(currentGroupKeyIndex.intValue)]) }

    if (isTelevision()) {

        // Maps each group row index to its FocusRequester; getOrPut creates one the first time a
        // row is composed, so rows never composed have no entry.
        val focusRequesters = remember { HashMap<Int, FocusRequester>() }

        Row(modifier = modifier) {
            // Group column, taking 20% of the row's width.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(0.2f)
                    .fillMaxHeight()
                    .background(KColorScheme.background.copy(alpha = 0.6f))
            ) {
                items(tvGroup.keys.size) {
                    // Keys are read by position, so row it lines up with currentGroupKeyIndex;
                    // with keys A, B, C, row 1 is B.
                    val key = tvGroup.keys.toList()[it]
                    val selected = it == currentGroupKeyIndex.intValue
                    val focusRequester = focusRequesters.getOrPut(it) { FocusRequester() }
                    KListItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp)
                            .onFocusChanged { f ->
                                if (f.isFocused) {
                                    // Focus alone selects a group: moving to row 2 sets index 2
                                    // and swaps in that group's channels without any click.
                                    autoHideTimer.intValue += 1
                                    currentGroupKeyIndex.intValue = it
                                    currentSubChannelValues.value = tvGroup[key]
                                }
                            }
                            .focusRequester(focusRequester),
                        selected = selected,
                        headlineContent = {
                            KText(
                                text = key,
                                style = KType.titleMedium,
                            )
                        },
                        trailingContent = {
                            if (selected) {
                                KIcon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
                                )
                            }
                        },
                        onClick = {
                            autoHideTimer.intValue += 1
                        },
                        scale = ListItemDefaults.scale(
                            focusedScale = 1.0f
                        )
                    )
                }
            }

            // Inside a Row this fraction applies to the width left after the group column, so in a
            // 1000 px row it gets 0.3 × 800 = 240 px.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .fillMaxHeight()
                    .background(KColorScheme.background.copy(alpha = 0.4f))
            )
            {
                // Yields no items while the selected group's list is null.
                items(currentSubChannelValues.value?.size ?: 0) { index ->
                    val channel = currentSubChannelValues.value?.get(index)
                    // The playing channel is found by equality with currentChannel, so the mark
                    // depends on how TVChannel compares.
                    val selected = channel == currentChannel.value
                    KListItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp, top = 16.dp)
                            .onFocusChanged { f ->
                                if (f.isFocused) {
                                    // Focusing a channel only bumps the timer; playback needs a
                                    // click, which passes the channel to onChannelClick.
                                    autoHideTimer.intValue += 1
                                }
                            },
                        selected = selected,
                        scale = ListItemDefaults.scale(
                            focusedScale = 1.0f
                        ),
                        onClick = {
                            onChannelClick.invoke(channel!!)
                        },
                        headlineContent = {
                            KText(
                                text = channel?.name ?: "未知频道",
                                style = KType.titleMedium
                            )
                        },
                        trailingContent = {
                            if (selected) {
                                // Playing marker for the selected channel in the television
                                // layout.
                                KIcon(painter = painterResource(R.drawable.icon_playing))
                            }
                        },
                    )
                }
            }
        }

        // Move focus to the first group once the menu is shown
        LaunchedEffect(Unit) {
            // requestFocus on a requester not yet attached to a node throws, so the exception is
            // caught and printed and the menu still shows, just without initial focus.
            try {
                // LaunchedEffect(Unit) runs this once on first composition; if row 0 has no
                // requester yet, the safe call skips it.
                focusRequesters[0]?.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    } else {
        // Touch layout: both rows are pinned to the bottom centre, inside the safe content area
        // and 32 dp above the edge.
        Box(
            modifier = modifier
                .fillMaxSize()
                .safeContentPadding()
                .padding(bottom = 32.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                LazyRow(modifier = Modifier.fillMaxWidth()) {
                    // The same key order as the television branch, read with elementAt for each
                    // item.
                    items(tvGroup.keys.size) { index ->
                        val key = tvGroup.keys.elementAt(index)
                        // In this layout focus only bumps the timer; a click is what sets the
                        // group index and replaces the channel row.
                        KListItem(
                            modifier = Modifier
                                .wrapContentSize()
                                .onFocusChanged { f ->
                                    if (f.isFocused) {
                                        autoHideTimer.intValue += 1
                                    }
                                },
                            selected = index == currentGroupKeyIndex.intValue,
                            onClick = {
                                autoHideTimer.intValue += 1
                                currentGroupKeyIndex.intValue = index
                                currentSubChannelValues.value = tvGroup[key]
                            },
                            headlineContent = { KText(text = key) },
                            trailingContent = {
                                if (index == currentGroupKeyIndex.intValue) {
                                    // The down arrow marks the chosen group, whose channels appear
                                    // in the row below the divider.
                                    KIcon(imageVector = Icons.Filled.KeyboardArrowDown)
                                }
                            },
                        )
                    }
                }

                // Separates the group row from the channel row.
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth()
                )

                // Channel row for the chosen group; it is empty while the group's list is null.
                LazyRow(modifier = Modifier.fillMaxWidth()) {
                    items(currentSubChannelValues.value?.size ?: 0)
                    { index ->
                        val item = currentSubChannelValues.value?.get(index)
                        val selected = item == currentChannel.value
                        // This layout marks the playing channel with a text prefix on its label
                        // instead of an icon.
                        val label = if (selected) "▶️  " else ""
                        KListItem(
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { f ->
                                    if (f.isFocused) {
                                        autoHideTimer.intValue += 1
                                    }
                                },
                            selected = selected,
                            onClick = {
                                onChannelClick.invoke(item!!)
                            },
                            headlineContent = {
                                KText(
                                    text = label + (item?.name ?: "未知频道"),
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
