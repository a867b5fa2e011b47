/*
 * Builds a channel menu made of a list of groups and the channels of the selected group.
 * TVMenuContent holds the shared state (the selected group index and the channel list on show) and
 * picks a layout once, from isTelevision(). On a television it shows a two-column Row and moves
 * focus to the first group after the first composition. Otherwise MobileView lays the groups out
 * in a horizontal row above the same ChannelList. Choosing a group writes currentSubChannelValues,
 * which recomposes ChannelList.
 */
package unnamed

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.dratefen.core.beans.TVChannel
import com.dratefen.klibs.isTelevision
import com.dratefen.klibs.loge
import com.dratefen.kui.KListItem
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType

@Composable
fun TVMenuContent(
    modifier: Modifier = Modifier,
    tvGroup: Map<String, List<TVChannel>>,
    currentChannel: MutableState<TVChannel>,
    autoHideTimer: MutableIntState,
    onChannelClick: (TVChannel) -> Unit,
    allChannels: List<TVChannel>,
) {
    // Runs on every recomposition of this function, not only on the first call.
    loge("tvMenuContent called")
    // Position of the selected group in tvGroup's key order. It starts at 0 and is handed to the
    // group items, which may change it.
    val currentGroupKeyIndex: MutableIntState = remember { mutableIntStateOf(0) }
    // tvGroup must not be empty, because first() throws on an empty collection. This list is
    // remembered without keys, so it is not recomputed if tvGroup changes later.
    val currentSubChannelValues: MutableState<List<TVChannel>> =
        remember { mutableStateOf(tvGroup.values.first()) }

    // Remembered, so the branch chosen here stays fixed for as long as this composable stays in
    // composition.
    val isTv = remember { mutableStateOf(isTelevision()) }
    if (isTv.value) {
        loge("tvMenuContent is tv")
        // Creates one requester per group, once. The list keeps the group count from the first
        // composition; for example, 5 groups give requesters at indices 0 to 4.
        val focusRequesters = remember { List(tvGroup.size) { FocusRequester() } }
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ChannelGroupList(tvGroup, currentGroupKeyIndex, autoHideTimer, focusRequesters) {
                // A key that is missing from tvGroup yields an empty list instead of null, so the
                // channel column simply shows no rows.
                currentSubChannelValues.value = tvGroup[it] ?: emptyList()
            }

            ChannelList(currentSubChannelValues.value, currentChannel, autoHideTimer,onChannelClick,allChannels)
        }

        // The Unit key makes this effect run only once, when the composable first enters
        // composition.
        LaunchedEffect(Unit) {
            // getOrNull skips the call when no requester exists at the index, as when there are no
            // groups. requestFocus throws if its requester is not yet attached, and the catch
            // keeps that from crashing the menu.
            try {
                //启动时焦点在第一个组
                focusRequesters.getOrNull(currentGroupKeyIndex.intValue)?.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    } else {
        //移动端布局
        MobileView(
            tvGroup,
            currentGroupKeyIndex,
            autoHideTimer,
            currentChannel,
            currentSubChannelValues,
            onChannelClick,
            allChannels
        )

    }
}

@Composable
fun ChannelGroupList(
    tvGroup: Map<String, List<TVChannel>>,
    currentGroupKeyIndex: MutableIntState,
    autoHideTimer: MutableIntState,
    focusRequesters: List<FocusRequester>,
    onGroupSelect: (String) -> Unit
) {
    // The group column takes a fifth of the width it is offered and sits on a background at 60%
    // opacity.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(0.2f)
            .fillMaxHeight()
            .background(KColorScheme.background.copy(alpha = 0.6f))
    ) {
        // This key order sets each group's position, which is what currentGroupKeyIndex refers to.
        val groupKeys = tvGroup.keys.toList()
        items(groupKeys) { key ->
            ChannelGroupItem(
                groupKeys,
                tvGroup,
                currentGroupKeyIndex,
                autoHideTimer,
                onGroupSelect,
                focusRequesters,
                key
            )
        }
    }
}

@Composable
fun ChannelList(
    channels: List<TVChannel>?,
    currentChannel: MutableState<TVChannel>,
    autoHideTimer: MutableIntState,
    onChannelClick: (TVChannel) -> Unit,
    allChannels: List<TVChannel>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(0.3f)
            .fillMaxHeight()
            .background(KColorScheme.background.copy(alpha = 0.4f))
    ) {
        // A null list renders zero rows.
        val distinctChannels = channels ?: emptyList()
        items(distinctChannels) { channel ->
            ChannelItem(
                distinctChannels, currentChannel, onChannelClick, autoHideTimer, allChannels, channel
            )
        }
    }
}


@Composable
internal fun ChannelListItem(
    channel: TVChannel?,
    isPlaying: Boolean,
    onChannelClick: (TVChannel) -> Unit,
    autoHideTimer: MutableIntState,
    channelIndex: Int
) {
    // This is a text prefix, not a Compose Modifier: the playing channel's name is shown after a
    // play mark.
    val modifier = if (isPlaying) "▶️  " else ""

    // Clicking an item whose channel is null does nothing.
    KListItem(modifier = Modifier
        .fillMaxWidth()
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // Each time the item gains focus, the counter goes up by one. Losing focus leaves
                // it unchanged.
                autoHideTimer.intValue++
            }
        }, onClick = {
        channel?.let { onChannelClick(it) }
    }, selected = isPlaying, content = {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fills the remaining row width so the number is pushed to the right edge. A null
            // channel shows the fallback name.
            KText(Modifier.weight(1f), modifier + (channel?.name ?: "未知频道"))
            // An index of -1 hides the number. Any other index is shown counting from 1, so index
            // 0 displays "1 ".
            if (channelIndex != -1) {
                KText(text = (channelIndex + 1).toString() + " ", style = KType.titleMedium)
            }
        }
    })
}

@Composable
fun MobileView(
    tvGroup: Map<String, List<TVChannel>>,
    currentGroupKeyIndex: MutableIntState,
    autoHideTimer: MutableIntState,
    currentChannel: MutableState<TVChannel>,
    currentSubChannelValues: MutableState<List<TVChannel>>,
    onChannelClick: (TVChannel) -> Unit,
    allChannels: List<TVChannel>,
) {
    // Anchors the menu to the bottom of the safe content area and raises it a further 32dp.
    Box(
        modifier = Modifier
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
            //分组
            LazyRow(modifier = Modifier.fillMaxWidth()) {
                val groupKeys = tvGroup.keys.toList()
                items(groupKeys) { groupName ->
                    MobileViewItem(groupKeys, tvGroup, currentGroupKeyIndex, autoHideTimer, currentSubChannelValues, groupName)
                }

            }
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth()
            )

            // Uses the same ChannelList as the television layout, fed by the state that the group
            // row updates.
            ChannelList(currentSubChannelValues.value, currentChannel, autoHideTimer,onChannelClick,allChannels)

        }
    }
}
