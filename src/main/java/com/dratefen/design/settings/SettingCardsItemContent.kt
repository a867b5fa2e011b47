/*
 * Supplies a grid item that shows the app version, read through the held context, on a settings
 * card whose click does nothing.
 */
package com.dratefen.design.settings

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dratefen.design.R

internal class SettingCardsItemContent(private val context: Context) {
    @Composable
    fun LazyGridItemScope.Content() {
        // A bare Modifier leaves sizing to the card's own padding and 2:1 ratio.
        TVSettingSelectionCard(
            Modifier,
            title = "Version ${getAppVersion(context)}",
            value = stringResource(R.string.settings_app_right_tip),
            onClick = {},
        )
    }
}
