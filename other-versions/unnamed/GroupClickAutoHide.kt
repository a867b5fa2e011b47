/*
 * Click callback that only increments the shared auto-hide counter by one.
 */
package unnamed

internal class GroupClickAutoHide(
    private val autoHideTimer: androidx.compose.runtime.MutableIntState
) : () -> Unit {
    override fun invoke() {
        autoHideTimer.intValue++
    }
}
