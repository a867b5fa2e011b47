/*
 * Shows a confirm dialog that deletes all stored media history, driven by a caller-owned
 * MutableState flag. The dialog is composed only while the flag is true, and every way out
 * (dismiss, cancel, finished delete) sets it back to false. DialogButton wraps KButton and can
 * grab focus once when first composed. The cancel button uses this, so initial focus sits on the
 * non-destructive choice.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.showToast
import com.dratefen.kui.KButton
import com.dratefen.kui.dialog.StandardDialog
import kotlinx.coroutines.launch

/**
 * 清除历史记录弹窗
 */
@Composable
fun ClearHistoryDialog(showDialog: MutableState<Boolean>) {

    if (showDialog.value) {
        // The scope is tied to this branch of the composition, so it is cancelled once showDialog
        // turns false and the dialog leaves the tree.
        val coroutineScope = rememberCoroutineScope()

        StandardDialog(
            title = "提示",
            text = "您确定要清除所有观看记录？",
            onDismissRequest = { showDialog.value = false },
            actionContent = {
                DialogButton(
                    modifier = Modifier.padding(start = 8.dp),
                    text = "删除",
                    shouldRequestFocus = false,
                    onClick = {
                        // The dialog stays until the delete finishes, so its scope is not cancelled
                        // before then, and the toast reports a finished delete.
                        coroutineScope.launch {
                            AppDatabase.getMediaHistoryRepository().deleteAllHistory()
                            showToast("已清除")
                            showDialog.value = false
                        }
                    })

                DialogButton(
                    modifier = Modifier.padding(end = 8.dp),
                    text = "取消",
                    shouldRequestFocus = true,
                    onClick = { showDialog.value = false }
                )
            }
        )
    }
}

/**
 * 弹窗按钮
 */
@Composable
private fun DialogButton(
    modifier: Modifier = Modifier,
    text: String,
    shouldRequestFocus: Boolean,
    onClick: () -> Unit
) {
    // remember keeps one requester across recompositions, so the modifier and the effect always
    // refer to the same instance.
    val focusRequester = remember { FocusRequester() }

    //设置焦点
    LaunchedEffect(Unit) {

        // LaunchedEffect(Unit) runs this once when the button enters composition, not on each
        // recomposition.
        if (shouldRequestFocus) {
            try {
                // requestFocus throws if the requester is not yet attached to a focus target, so a
                // failure is logged instead of crashing the dialog.
                focusRequester.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    KButton(
        modifier = modifier
            .focusable(false)
            .focusRequester(focusRequester),
        text = text,
        onClick = onClick
    )
}
