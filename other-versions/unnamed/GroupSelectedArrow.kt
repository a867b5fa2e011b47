/*
 * Shows an auto-mirrored forward arrow only when the group is selected, and draws nothing
 * otherwise.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.runtime.Composable
import com.dratefen.kui.KIcon

@Composable
internal fun GroupSelectedArrow(
    selected: Boolean
) {
    if (selected) {
        KIcon(
            icon = Icons.AutoMirrored.Default.ArrowForwardIos
        )
    }
}
