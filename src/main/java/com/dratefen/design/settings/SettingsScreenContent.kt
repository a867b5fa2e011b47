/*
 * Shows the TV or the mobile settings layout inside a KSurface; onBackPress reaches only the
 * mobile layout, and analyticsOnScreen is then called with the screen name.
 */
package com.dratefen.design.settings

import androidx.compose.runtime.Composable
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KSurface

@Composable
fun SettingsScreenContent(onBackPress:()->Unit) {
    KSurface {
        if (isTelevision()) {
            TVSettingContent()
        } else {
            MobileSettingContent(onBackPress = onBackPress)
        }
    }
    analyticsOnScreen("SettingsScreen")
}
