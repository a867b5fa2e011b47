/*
 * Shows a settings card that flips the stored auto-TV-detection flag in SPUtil on each click. The
 * card text is a format string filled with a yes/no marker, held in remembered state so the click
 * handler can refresh it. A toast tells the user the change takes effect the next time the app
 * opens.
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
import com.dratefen.klibs.showToast

/**
 * 自动识别TV
 */
class AutoTvCardItem(private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The stored flag is read only on first composition; later updates come from the click
        // handler.
        var autoTvTip by remember {
            mutableStateOf(String.format(
                context.getString(R.string.settings_auto_tv_tip),
                if (SPUtil.getAutoTv()) "是" else "否"
            ))
        }

        TVSettingSelectionCard(
            modifier = Modifier,
            title = stringResource(R.string.settings_auto_tv_title),
            value = autoTvTip,
            onClick = remember(context) {
                {
                    // The save comes before the text is rebuilt, so the label shows the new value.
                    SPUtil.saveAutoTv(!SPUtil.getAutoTv())
                    showToast("已切换,下次打开App后生效")
                    autoTvTip = String.format(
                        context.getString(R.string.settings_auto_tv_tip),
                        if (SPUtil.getAutoTv()) "是" else "否"
                    )
                }
            })
    }
}
