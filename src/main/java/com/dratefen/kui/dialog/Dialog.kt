/*
 * Two StandardDialog overloads show an alert dialog. The first turns optional dismiss and confirm
 * labels into a row of text buttons and passes that row to the second, which stacks the title,
 * body text and actions in a rounded surface inside BasicAlertDialog. onDismissRequest serves both
 * as the dialog's dismiss callback and as the dismiss button's click handler.
 */
package com.dratefen.kui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.dratefen.kui.KSurface
import com.dratefen.kui.KTextButton

/**
 * shape is applied only to the buttons, and the dialog surface keeps its fixed 8dp corners. If
 * both labels are null, the action row is empty.
 */
@Composable
fun StandardDialog(
    title: String? = null,
    text: String? = null,
    shape: Shape? = null,
    properties: DialogProperties = DialogProperties(),
    dismissButtonText: String? = null,
    confirmButtonText: String? = null,
    onDismissRequest: () -> Unit,
    onConfirmRequest: () -> Unit
) = StandardDialog(
    title = title,
    text = text,
    properties = properties,
    onDismissRequest = onDismissRequest,
    actionContent = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each button has weight 1f, so the two split the width left after the divider
            // equally. For example, a 300dp row minus the divider's 33dp (16 + 1 + 16) leaves
            // 133.5dp per button.
            dismissButtonText?.let {
                KTextButton(
                    modifier = Modifier.weight(1f).height(48.dp),
                    text = it,
                    onClick = onDismissRequest,
                    shape = shape
                )
            }
            // The divider appears only between two buttons. With one label, that button fills the
            // row alone.
            if (dismissButtonText != null && confirmButtonText != null) {
                VerticalDivider(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .width(1.dp)
                        .height(16.dp)
                )
            }
            confirmButtonText?.let {
                KTextButton(
                    modifier = Modifier.weight(1f).height(48.dp),
                    text = it,
                    onClick = onConfirmRequest,
                    shape = shape
                )
            }
        }
    }
)

/**
 * The opt-in is required because BasicAlertDialog is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StandardDialog(
    title: String? = null,
    text: String? = null,
    properties: DialogProperties = DialogProperties(),
    onDismissRequest: () -> Unit,
    actionContent: @Composable () -> Unit
) = BasicAlertDialog(onDismissRequest, properties = properties) {
    KSurface(
        tonalElevation = 3.dp,
        shadowElevation = 3.dp,
        shape = RoundedCornerShape(8.dp)
    ) {
        // A null title or text is skipped, so the column holds only the parts given, in the order
        // title, text, actions.
        Column {
            title?.let { Text(text = it) }
            text?.let { Text(text = it) }
            actionContent()
        }
    }
}
