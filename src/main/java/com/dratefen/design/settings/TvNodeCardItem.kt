/*
 * Shows a settings card for switching the TV setup, whose click only sets showTVConfigModel to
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

//TV配置切换
class TvNodeCardItem(private val showTVConfigModel : MutableState<Boolean>) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope) {

        // The handler is remembered with showTVConfigModel as its key, so recomposition reuses the
        // same lambda.
        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_tv_node_title),
            value = stringResource(R.string.settings_tv_node_desc),
            onClick = remember(showTVConfigModel) { { showTVConfigModel.value = true } },
        )
    }

}
