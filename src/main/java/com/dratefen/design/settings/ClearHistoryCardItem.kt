/*
 * Shows a settings card for clearing play history, whose click only sets a caller-owned flag to
 * true. The card never sets it back to false.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dratefen.design.R

//清理播放历史
class ClearHistoryCardItem(private val showClearHistory: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The click lambda is remembered per state object, so recomposition keeps the same handler
        // instance.
        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_history_title),
            value = stringResource(R.string.settings_history_clear),
            onClick = remember(showClearHistory) { { showClearHistory.value = true } },
        )
    }
}
