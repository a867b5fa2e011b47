/*
 * Three composables draw a centred text button, choosing TV Material widgets when isTelevision()
 * is true and phone Material3 widgets otherwise, and the check runs again on every composition.
 * Each one remembers a Boolean state and a composition-bound coroutine scope. It routes every
 * click through handleClick on that state with the caller's onClick and that scope. The enabled
 * parameter goes straight to the button and is kept apart from the remembered state.
 */
package com.dratefen.kui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ButtonGlow
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults as TvButtonDefaults
import androidx.tv.material3.Text as TvText
import androidx.tv.material3.WideButton
import androidx.tv.material3.WideButtonDefaults
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType

/**
 * Used as a default argument, so it needs a composable context: 12dp rounded corners on TV, the
 * standard text-button shape on phones.
 */
@Composable
private fun kTextButtonShape() = if (isTelevision()) RoundedCornerShape(12.dp) else ButtonDefaults.textShape

/**
 * Passing null for shape lets each branch use its own default: WideButtonDefaults.shape() on TV,
 * ButtonDefaults.textShape on phones.
 */
@Composable
fun KTextButton(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = KType.current,
    onClick: () -> Unit,
    shape: Shape? = kTextButtonShape(),
    enabled: Boolean = true
) {
    // Held across recompositions so handleClick sees the same state object on every click.
    val enable = remember { mutableStateOf(true) }
    // Coroutines launched in this scope are cancelled when the button leaves the composition.
    val scope = rememberCoroutineScope()

    if (isTelevision()) {
        WideButton(
            modifier = modifier,
            enabled = enabled,
            shape = if (shape == null) WideButtonDefaults.shape() else WideButtonDefaults.shape(shape),
            onClick = { enable.handleClick(onClick, scope) },
        ) {
            // fillMaxWidth lets the centring span the whole button content area, whereas the phone
            // Text only centres within its own width.
            TvText(
                text = text,
                style = style,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
    } else {
        TextButton(
            modifier = modifier,
            enabled = enabled,
            shape = shape ?: ButtonDefaults.textShape,
            onClick = { enable.handleClick(onClick, scope) },
        ) {
            Text(
                text = text,
                style = style,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * The glow argument affects only the TV branch; on phones this renders the same TextButton as
 * KTextButton with its default shape.
 */
@Composable
fun KButton(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = KType.current,
    enabled: Boolean = true,
    glow: ButtonGlow = TvButtonDefaults.glow(),
    onClick: () -> Unit
) {
    val enable = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    if (isTelevision()) {
        Button(
            modifier = modifier,
            enabled = enabled,
            glow = glow,
            onClick = { enable.handleClick(onClick, scope) },
        ) {
            TvText(
                text = text,
                style = style,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
    } else {
        // No shape or colors are passed, so Material3's text-button defaults apply.
        TextButton(
            modifier = modifier,
            enabled = enabled,
            onClick = { enable.handleClick(onClick, scope) },
        ) {
            Text(
                text = text,
                style = style,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * The TV branch matches KButton exactly; the two differ only on phones, where this one draws an
 * elevated button.
 */
@Composable
fun KElevatedButton(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = KType.current,
    enabled: Boolean = true,
    glow: ButtonGlow = TvButtonDefaults.glow(),
    onClick: () -> Unit
) {
    val enable = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    if (isTelevision()) {
        Button(
            modifier = modifier,
            enabled = enabled,
            glow = glow,
            onClick = { enable.handleClick(onClick, scope) },
        ) {
            TvText(
                text = text,
                style = style,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
    } else {
        // Disabled colours are overridden: the container uses the theme's onSurface at 12% alpha
        // and the content uses black at 38% alpha.
        ElevatedButton(
            modifier = modifier,
            enabled = enabled,
            onClick = { enable.handleClick(onClick, scope) },
            colors = ButtonDefaults.elevatedButtonColors(
                disabledContainerColor = KColorScheme.onSurface.copy(0.12f),
                disabledContentColor = Color.Black.copy(0.38f)
            ),
        ) {
            Text(
                text = text,
                style = style,
                textAlign = TextAlign.Center
            )
        }
    }
}
