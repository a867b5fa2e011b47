/*
 * Sets the app's Compose UI as the activity's content when it is created, with MacFreeTheme
 * wrapped around the AppNav navigation host.
 */
package com.dratefen.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.tv.material3.ExperimentalTvMaterial3Api
import com.dratefen.app.ui.AppNav
import com.dratefen.app.ui.theme.MacFreeTheme
import com.dratefen.klibs.base.BaseActivity

class MainActivity : BaseActivity() {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalTvMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MacFreeTheme {
                // AppNav's back action ends this activity.
                AppNav(onBackPressed = { finish() })
            }
        }
    }
}
