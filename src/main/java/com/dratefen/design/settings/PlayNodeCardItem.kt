/*
 * Shows a settings card for switching the player line setup, whose click only sets the caller's
 * flag to true. The card itself never clears the flag.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dratefen.design.R

//播放器线路配置切换
class PlayNodeCardItem(private val showConfigModel : MutableState<Boolean>) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope) {

        // The handler is remembered with showConfigModel as its key and is rebuilt only if a
        // different state object is passed.
        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_play_node_title),
            value = stringResource(R.string.settings_play_node_desc),
            onClick = remember(showConfigModel) { { showConfigModel.value = true } },
        )
    }

}
