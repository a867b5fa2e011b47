/*
 * Focus callback that increments the shared auto-hide counter whenever focus is gained, while
 * losing focus changes nothing.
 */
package unnamed

internal class MobileFocusAutoHide(
    private val autoHideTimer: androidx.compose.runtime.MutableIntState
) : (androidx.compose.ui.focus.FocusState) -> Unit {
    override fun invoke(focusState: androidx.compose.ui.focus.FocusState) {
        if (focusState.isFocused) {
            autoHideTimer.intValue++
        }
    }
}
