/*
 * Renders one string through one of two Text composables, chosen by calling isTelevision() on each
 * composition. Both calls receive every parameter, with decoration passed as textDecoration, so
 * callers use one signature on every device type.
 */
package com.dratefen.kui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.tv.material3.Text
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.theme.KType

// Uses the TV Material text on television devices and the regular Material 3 text elsewhere.
@Composable
fun KText(
    modifier: Modifier = Modifier,
    text: String,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    fontWeight: FontWeight? = null,
    color: Color = Color.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    decoration: TextDecoration? = null,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = KType.current,
) {
    // With the defaults of Int.MAX_VALUE lines and TextOverflow.Clip, text has no line limit.
    // Passing maxLines = 1 with TextOverflow.Ellipsis gives one truncated line on either branch.
    if (isTelevision()) {
        Text(modifier = modifier, text = text, textAlign = textAlign, maxLines = maxLines, fontWeight = fontWeight, color = color,
            overflow = overflow, textDecoration = decoration, onTextLayout = onTextLayout, style = style)
    } else {
        // onTextLayout is forwarded on this branch as well, so callers get a TextLayoutResult on
        // every device type.
        androidx.compose.material3.Text(modifier = modifier, text = text, textAlign = textAlign, maxLines = maxLines,
            fontWeight = fontWeight, overflow = overflow, color = color, textDecoration = decoration, onTextLayout = onTextLayout,
            style = style)
    }
}
