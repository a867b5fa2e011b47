/*
 * Shows one list row as a TV ListItem or a standard Material 3 ListItem, depending on
 * isTelevision(). The headline, supporting and trailing slots go to both branches unchanged. The
 * selected flag, the scale and a fixed 30 dp tonal elevation reach only the TV branch.
 */
package com.dratefen.kui

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.ListItemScale
import com.dratefen.klibs.isTelevision

@Composable
fun KListItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable (() -> Unit),
    trailingContent: (@Composable (() -> Unit))? = null,
    supportingContent: (@Composable (() -> Unit))? = null,
    scale: ListItemScale = ListItemDefaults.scale()

) {
    if (isTelevision()) {
        androidx.tv.material3.ListItem(
            headlineContent = headlineContent,
            supportingContent = supportingContent,
            trailingContent = trailingContent,
            tonalElevation = 30.dp,
            scale = scale,
            selected = selected,
            modifier = modifier,
            onClick = onClick
        )
    } else {
        // The standard ListItem takes no onClick, so the click is attached by adding clickable to
        // the caller's modifier; selected and scale are dropped on this path.
        androidx.compose.material3.ListItem(
            headlineContent = headlineContent,
            trailingContent = trailingContent,
            supportingContent = supportingContent,
            modifier = modifier.clickable { onClick() },
        )
    }
}
