/*
 * Shows a group name as text in the theme's medium title style.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

@Composable
internal fun GroupTitleText(
    groupName: String
) {
    KText(
        text = groupName,
        style = KType.titleMedium
    )
}
