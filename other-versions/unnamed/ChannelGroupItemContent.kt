/*
 * Draws one row of the group list for a given index and links its focus and click to shared state.
 * The row's group position comes from the key order of tvGroup. That position decides whether the
 * row is marked selected and which focus requester it takes. Focusing a row bumps the auto-hide
 * counter and selects the group, while clicking only bumps the counter.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItemDefaults
import com.dratefen.core.beans.TVChannel
import com.dratefen.kui.KListItem

// Item content of the focus-navigation group list.
class ChannelGroupItemContent(
    private val items: List<String>,
    private val tvGroup: Map<String, List<TVChannel>>,
    private val currentGroupKeyIndex: androidx.compose.runtime.MutableIntState,
    private val autoHideTimer: androidx.compose.runtime.MutableIntState,
    private val onGroupSelect: (String) -> Unit,
    private val focusRequesters: List<FocusRequester>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val groupName = items[index]
        // Position among the map's keys, not in items. Every name in items must be a key of
        // tvGroup, since indexOf gives -1 otherwise and focusRequesters is indexed by this value.
        val groupIndex = tvGroup.keys.indexOf(groupName)
        val isSelected = groupIndex == currentGroupKeyIndex.intValue
        // Keyed on every captured value, so a new handler is built when the row's group or
        // callbacks change.
        val focusHandler = remember(autoHideTimer, currentGroupKeyIndex, groupIndex, onGroupSelect, groupName) {
            GroupFocusHandler(autoHideTimer, currentGroupKeyIndex, groupIndex, onGroupSelect, groupName)
        }
        val clickAutoHide = remember(autoHideTimer) {
            GroupClickAutoHide(autoHideTimer)
        }

        KListItem(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .onFocusChanged(focusHandler)
                .focusRequester(focusRequesters[groupIndex]),
            selected = isSelected,
            onClick = clickAutoHide,
            headlineContent = {
                GroupTitleText(groupName)
            },
            trailingContent = {
                GroupSelectedArrow(isSelected)
            },
            scale = ListItemDefaults.scale(
                focusedScale = 1f
            ),
        )
    }
}
