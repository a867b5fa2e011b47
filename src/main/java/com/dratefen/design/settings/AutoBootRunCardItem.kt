/*
 * Shows a settings card that turns the start-on-boot preference, stored through SPUtil, on or off.
 * The card text is a format string filled with a yes/no marker for the stored value, and it is
 * kept in remembered state. Each click flips the stored flag and rebuilds the text from the new
 * value. Only when the flag is now on does it ask AutoStartHelper to check for and request
 * auto-start permission.
 */
package com.dratefen.design.settings

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dratefen.design.R
import com.dratefen.klibs.SPUtil

/**
 * 开机启动
 */
class AutoBootRunCardItem(private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Built only on first composition; after that, only the click handler changes it.
        var autoBootRunTip by remember {
            mutableStateOf(String.format(
                context.getString(R.string.settings_auto_boot_run_tip),
                if (SPUtil.getAutoBootRun()) "是" else "否"
            ))
        }

        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_auto_boot_run_title),
            value = autoBootRunTip,
            onClick = remember(context) {
                {
                    // Read-then-write toggle: a stored false is saved as true, and a stored true
                    // as false.
                    SPUtil.saveAutoBootRun(!SPUtil.getAutoBootRun())
                    autoBootRunTip = String.format(
                        context.getString(R.string.settings_auto_boot_run_tip),
                        if (SPUtil.getAutoBootRun()) "是" else "否"
                    )
                    // 开启自启动时检查并请求自启权限
                    if (SPUtil.getAutoBootRun()) {
                        // This runs after the save, so it is reached only when this click turned
                        // the setting on.
                        AutoStartHelper.checkAndRequestAutoStart(context)
                    }
                }
            })
    }
}
