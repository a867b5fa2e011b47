/*
 * Focus callback for a group row. On gaining focus it bumps the auto-hide counter, records the
 * row's index as current, then reports the group name. Losing focus does nothing.
 */
package unnamed

internal class GroupFocusHandler(
    private val autoHideTimer: androidx.compose.runtime.MutableIntState,
    private val currentGroupKeyIndex: androidx.compose.runtime.MutableIntState,
    private val index: Int,
    private val onGroupSelect: (String) -> Unit,
    private val groupName: String
) : (androidx.compose.ui.focus.FocusState) -> Unit {

    override fun invoke(focusState: androidx.compose.ui.focus.FocusState) {
        if (focusState.isFocused) {
            autoHideTimer.intValue++
            currentGroupKeyIndex.intValue = index
            onGroupSelect(groupName)
        }
    }
}
