// Stand-in for the TV Material library (androidx.tv:tv-material): buttons, card and list item, each a
// FocusSurface (Surface.kt) with the defaults of its kind.
package androidx.tv.material3

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke

typealias ButtonGlow = ClickableSurfaceGlow
typealias ButtonShape = ClickableSurfaceShape
typealias CardColors = ClickableSurfaceColors
typealias CardScale = ClickableSurfaceScale
typealias CardBorder = ClickableSurfaceBorder
typealias CardGlow = ClickableSurfaceGlow
typealias ListItemScale = ClickableSurfaceScale

object ButtonDefaults {
    /**
     * The library's ButtonDefaults.glow also takes a pressedGlow that defaults to the resting
     * glow; this stub has no pressed glow.
     */
    fun glow(glow: Glow = Glow.None, focusedGlow: Glow = glow) = ButtonGlow(glow, focusedGlow)
}

object WideButtonDefaults {
    fun shape(shape: Shape = RoundedCornerShape(12.dp), focusedShape: Shape = shape) = ButtonShape(shape, focusedShape)
}

object IconButtonDefaults {
    val MediumButtonSize: Dp = 40.dp
}

object CardDefaults {
    fun glow(glow: Glow = Glow.None, focusedGlow: Glow = glow) = CardGlow(glow, focusedGlow)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) = CardScale(scale, focusedScale, pressedScale)

    /**
     * The library's CardDefaults.border also takes a pressedBorder that defaults to the focused
     * border; this stub builds only a resting and a focused border.
     */
    @Composable
    fun border(
        border: Border = Border.None,
        focusedBorder: Border = Border(BorderStroke(3.dp, MaterialTheme.colorScheme.onSurface)),
    ) = CardBorder(border, focusedBorder)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
    ) = CardColors(containerColor, contentColor, containerColor, contentColor)
}

object ListItemDefaults {
    fun scale(scale: Float = 1f, focusedScale: Float = 1.05f, pressedScale: Float = scale) = ListItemScale(scale, focusedScale, pressedScale)
}

@Composable
private fun ButtonRow(content: @Composable RowScope.() -> Unit) = Row(
    modifier = Modifier.sizeIn(minHeight = 40.dp).padding(horizontal = 16.dp, vertical = 10.dp),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
    content = content,
)

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    glow: ButtonGlow = ButtonDefaults.glow(),
    content: @Composable RowScope.() -> Unit,
) = FocusSurface(
    onClick, modifier, enabled, shape = ClickableSurfaceDefaults.shape(CircleShape), glow = glow,
    colors = ClickableSurfaceDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceVariant, focusedContainerColor = MaterialTheme.colorScheme.onSurface, focusedContentColor = MaterialTheme.colorScheme.inverseOnSurface),
) { ButtonRow(content) }

@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) = FocusSurface(
    onClick, modifier, shape = ClickableSurfaceDefaults.shape(CircleShape),
    colors = ClickableSurfaceDefaults.colors(containerColor = Color.Transparent, focusedContainerColor = MaterialTheme.colorScheme.onSurface, focusedContentColor = MaterialTheme.colorScheme.inverseOnSurface),
    border = ClickableSurfaceBorder(Border(BorderStroke(1.dp, MaterialTheme.colorScheme.outline)), Border.None),
) { ButtonRow(content) }

@Composable
fun WideButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ButtonShape = WideButtonDefaults.shape(),
    content: @Composable RowScope.() -> Unit,
) = FocusSurface(
    onClick, modifier, enabled, shape = shape,
    colors = ClickableSurfaceDefaults.colors(containerColor = Color.Transparent, focusedContainerColor = MaterialTheme.colorScheme.onSurface, focusedContentColor = MaterialTheme.colorScheme.inverseOnSurface),
) { ButtonRow(content) }

@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) = FocusSurface(
    onClick, modifier.size(IconButtonDefaults.MediumButtonSize), enabled, shape = ClickableSurfaceDefaults.shape(CircleShape),
    colors = ClickableSurfaceDefaults.colors(containerColor = Color.Transparent, focusedContainerColor = MaterialTheme.colorScheme.onSurface, focusedContentColor = MaterialTheme.colorScheme.inverseOnSurface),
) { Box(Modifier.align(Alignment.Center), content = content) }

/**
 * The shape is fixed to 8 dp rounded corners with no shape parameter, while the library's Card
 * takes a CardShape argument.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    glow: CardGlow = CardDefaults.glow(),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable ColumnScope.() -> Unit,
) = FocusSurface(
    onClick, modifier, shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)), colors = colors,
    scale = scale, border = border, glow = glow, interactionSource = interactionSource,
) { Column(content = content) }

/** A list row; a selected row takes the secondary container colour and says so to accessibility. */
@Composable
fun ListItem(
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    supportingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    tonalElevation: Dp = 0.dp,
    scale: ListItemScale = ListItemDefaults.scale(),
) = FocusSurface(
    onClick, modifier, selected = selected, scale = scale, tonalElevation = tonalElevation,
    colors = ClickableSurfaceDefaults.colors(
        containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent,
        contentColor = if (selected) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface,
    ),
) {
    Row(Modifier.sizeIn(minHeight = 48.dp).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            headlineContent()
            supportingContent?.invoke()
        }
        trailingContent?.invoke()
    }
}
