// Stand-in for the TV Material library (androidx.tv:tv-material): surfaces that take focus, with the
// scale, colours, border and glow of their focused and pressed states, handing on to material3.Surface.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class Border(val border: BorderStroke, val inset: Dp = 0.dp, val shape: Shape? = null) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}

class ClickableSurfaceShape(val shape: Shape, val focusedShape: Shape = shape)
class ClickableSurfaceColors(
    val containerColor: Color, val contentColor: Color,
    val focusedContainerColor: Color, val focusedContentColor: Color,
)
class ClickableSurfaceScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)
class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border)
class ClickableSurfaceGlow(val glow: Glow, val focusedGlow: Glow)

object SurfaceDefaults {
    val shape: Shape = RectangleShape
}

object ClickableSurfaceDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp), focusedShape: Shape = shape) = ClickableSurfaceShape(shape, focusedShape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) =
        ClickableSurfaceScale(scale, focusedScale, pressedScale)
}

/** A surface that is no control. */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    tonalElevation: Dp = 0.dp,
    shape: Shape = SurfaceDefaults.shape,
    content: @Composable BoxScope.() -> Unit,
) = androidx.compose.material3.Surface(modifier = modifier, shape = shape, tonalElevation = tonalElevation) {
    Box(content = content)
}

/** A surface that takes focus and clicks. */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit,
) = FocusSurface(onClick, modifier, enabled, shape = shape, colors = colors, scale = scale, content = content)

/**
 * The one clickable surface every TV control here is built on: its focus and press state pick the
 * scale, shape, colours, border and glow; `selected` (for list items) is given to the semantics.
 */
@Composable
internal fun FocusSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean = true,
    selected: Boolean? = null,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceBorder(Border.None, Border.None),
    glow: ClickableSurfaceGlow = ClickableSurfaceGlow(Glow.None, Glow.None),
    tonalElevation: Dp = 0.dp,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val pressed by source.collectIsPressedAsState()
    // Press wins over focus. This stub has no disabled scale, while TV Material's scale also has
    // disabled and focused-disabled values.
    val factor = when {
        pressed -> scale.pressedScale
        focused -> scale.focusedScale
        else -> scale.scale
    }
    val currentShape = if (focused) shape.focusedShape else shape.shape
    val currentGlow = if (focused) glow.focusedGlow else glow.glow
    val currentBorder = if (focused) border.focusedBorder else border.border
    val styled = modifier
        .graphicsLayer { scaleX = factor; scaleY = factor }
        .shadow(currentGlow.elevation, currentShape, clip = false, currentGlow.elevationColor, currentGlow.elevationColor)
    // Colours here follow focus only. TV Material's clickable surface colours also have pressed
    // and disabled values, which this stub lacks.
    val containerColor = if (focused) colors.focusedContainerColor else colors.containerColor
    val contentColor = if (focused) colors.focusedContentColor else colors.contentColor
    // Only the stroke is drawn, on the surface's own shape. The border's inset and shape are
    // ignored, while TV Material draws the border with both.
    val stroke = currentBorder.border.takeIf { it.width > 0.dp }
    if (selected == null) {
        androidx.compose.material3.Surface(
            onClick, styled, enabled, currentShape, containerColor, contentColor, tonalElevation,
            border = stroke, interactionSource = source,
        ) { Box(content = content) }
    } else {
        androidx.compose.material3.Surface(
            selected, onClick, styled, enabled, currentShape, containerColor, contentColor, tonalElevation,
            border = stroke, interactionSource = source,
        ) { Box(content = content) }
    }
}
