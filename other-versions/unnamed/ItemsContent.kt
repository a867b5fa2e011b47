/*
 * Renders one row of a lazy list of group names as a selectable list item, and is passed in as the
 * item content function. Each call looks up the row's name in the order of tvGroup's keys and
 * compares that position with currentGroupKeyIndex to mark the current row. Only the current row
 * shows a down arrow. The shared mutable states are handed on to the focus and click handlers.
 */
package unnamed

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

import com.dratefen.kui.KIcon
import com.dratefen.kui.KListItem

class ItemsContent(
    private val items: List<Any?>,
    private val tvGroup: Map<String, List<Stream>?>,
    private val currentGroupKeyIndex: MutableIntState,
    private val autoHideTimer: MutableIntState,
    private val currentSubChannelValues: MutableState<List<Any?>?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a String; any other value, null included, makes this cast throw.
        val item = items[index] as String
        // A name missing from tvGroup gives -1, so that row counts as current only when
        // currentGroupKeyIndex also holds -1.
        val keyIndex = tvGroup.keys.indexOf(item)
        val isCurrent = keyIndex == currentGroupKeyIndex.intValue
        // Callbacks are remembered so they are only rebuilt when their inputs change
        val focusChanged = remember(autoHideTimer) { TvMenuFocusChanged(autoHideTimer) }
        // The action is keyed on all its arguments, so it is rebuilt when the row's name or
        // position changes.
        val clickAction = remember(
            autoHideTimer,
            currentGroupKeyIndex,
            keyIndex,
            currentSubChannelValues,
            tvGroup,
            item,
        ) {
            TvMenuClickAction(
                autoHideTimer,
                currentGroupKeyIndex,
                keyIndex,
                currentSubChannelValues,
                tvGroup,
                item,
            )
        }
        KListItem(
            modifier = Modifier
                .wrapContentSize()
                .onFocusChanged(focusChanged),
            onClick = clickAction,
            selected = isCurrent,
            headlineContent = TvMenuLabel(item),
            trailingContent = {
                if (isCurrent) {
                    KIcon(Icons.Default.KeyboardArrowDown)
                }
            },
        )
    }
}
