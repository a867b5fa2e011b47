/*
 * Shows a group name as text, passing no explicit style.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.dratefen.kui.KText

@Composable
internal fun MobileGroupTitle(
    groupName: String
) {
    KText(text = groupName)
}
