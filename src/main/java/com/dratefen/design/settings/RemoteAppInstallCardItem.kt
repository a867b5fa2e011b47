/*
 * Shows a settings card for installing an app remotely. Its click only sets
 * showRemoteAppInstallModel to true; the card never resets that flag.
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
 * 远程安装APP
 */
class RemoteAppInstallCardItem(private val showRemoteAppInstallModel: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Title and value are fixed string resources. The click handler is remembered per state
        // object, so recomposition keeps one lambda.
        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_remote_install_app_title),
            value = stringResource(R.string.settings_remote_install_app_tip),
            onClick = remember(showRemoteAppInstallModel) { { showRemoteAppInstallModel.value = true } },
        )
    }
}
