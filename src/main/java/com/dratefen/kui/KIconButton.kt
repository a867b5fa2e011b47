/*
 * Draws icon-only and icon-with-label buttons, choosing TV Material components when isTelevision()
 * is true and standard Material 3 components otherwise. The check runs on every composition, so
 * each call picks one branch and renders only that branch's tree. Both helpers pass the caller's
 * onClick and modifier straight to the chosen button.
 */
package com.dratefen.kui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Text
import com.dratefen.klibs.isTelevision

@Composable
fun KIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // On TV the TV Material IconButton draws its own shape, so no extra Surface is added in this
    // branch.
    if (isTelevision()) {
        IconButton(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
        ) {
            // contentDescription is null in both branches, so accessibility services get no label
            // from this icon.
            Icon(
                modifier = iconModifier,
                imageVector = icon,
                contentDescription = null,
            )
        }
    } else {

        // The circular Surface gets the same onClick and enabled as the inner IconButton but no
        // modifier, so the caller's modifier sizes only the inner button inside the circle.
        Surface(
            onClick = onClick,
            shape = CircleShape,
            enabled = enabled,
        ) {
            androidx.compose.material3.IconButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
            ) {
                androidx.compose.material3.Icon(
                    modifier = iconModifier,
                    imageVector = icon,
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * Unlike KIconButton, there is no enabled or icon modifier parameter, so the button is always
 * enabled and the icon keeps its default size.
 */
@Composable
fun KIconTextButton(
    modifier: Modifier = Modifier,
    icon: ImageVector, name: String, onClick: () -> Unit
) {
    if (isTelevision()) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier,
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                )
                // A fixed 4dp gap separates icon and label, matched in the non-TV branch.
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = name)
            }
        }
    } else {
        // Off TV a borderless TextButton is used, while the TV branch uses an OutlinedButton.
        androidx.compose.material3.TextButton(
            onClick = onClick,
            modifier = modifier,
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                androidx.compose.material3.Icon(
                    imageVector = icon,
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.width(4.dp))
                androidx.compose.material3.Text(text = name)
            }
        }
    }
}

@Preview
@Composable
fun KIconTextButtonPreview() {
    // The preview renders only an empty TV OutlinedButton with a no-op click, not either helper
    // above.
    OutlinedButton(onClick = { }) {

    }
}
