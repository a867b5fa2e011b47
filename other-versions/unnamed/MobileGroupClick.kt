/*
 * Click callback for a group row. It bumps the auto-hide counter, marks the row's index as current
 * and shows that group's channels.
 */
package unnamed

import com.dratefen.core.beans.TVChannel

internal class MobileGroupClick(
    private val autoHideTimer: androidx.compose.runtime.MutableIntState,
    private val currentGroupKeyIndex: androidx.compose.runtime.MutableIntState,
    private val index: Int,
    private val currentSubChannelValues: androidx.compose.runtime.MutableState<List<TVChannel>>,
    private val tvGroup: Map<String, List<TVChannel>>,
    private val groupName: String
) : () -> Unit {
    override fun invoke() {
        autoHideTimer.intValue++
        currentGroupKeyIndex.intValue = index
        // A name missing from the map yields an empty channel list instead of null.
        currentSubChannelValues.value = tvGroup[groupName].orEmpty()
    }
}
