/*
 * Shows a settings card with the current privacy mode, read from privateMode. Clicking does not
 * change the mode; it only sets showChangePrivateModel to true.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dratefen.design.R

/**
 * 隐私模式切换卡片
 */
class PrivateModeCardItem(
    private val privateMode: MutableState<Boolean>,
    private val showChangePrivateModel: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope) {

        // The label reads privateMode.value during composition, so it recomposes whenever that
        // state changes; true picks the private string and false the public one.
        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_private_mode_title),
            value = "当前: ${stringResource(if (privateMode.value) R.string.settings_private_mode_private else R.string.settings_private_mode_public)}",
            onClick = remember(showChangePrivateModel) { { showChangePrivateModel.value = true } },
        )
    }

}
