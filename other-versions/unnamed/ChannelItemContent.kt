/*
 * Draws one channel row for a given index and marks it selected when it equals the current
 * channel.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dratefen.core.beans.TVChannel
import com.dratefen.klibs.isTelevision

/**
 * Item content of the channel list.
 */
class ChannelItemContent(
    private val items: List<TVChannel>,
    private val currentChannel: androidx.compose.runtime.MutableState<TVChannel?>,
    private val onChannelClick: (TVChannel) -> Unit,
    private val autoHideTimer: androidx.compose.runtime.MutableIntState,
    private val allChannels: List<TVChannel>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        // The position in the full channel list is only looked up on TV.
        val tvChannelIndex = if (isTelevision()) remember(channel) {
            allChannels.indexOf(channel)
        } else -1
        ChannelListItem(
            channel = channel,
            selected = channel == currentChannel.value,
            onChannelClick = onChannelClick,
            autoHideTimer = autoHideTimer,
            tvChannelIndex = tvChannelIndex,
        )
    }
}
