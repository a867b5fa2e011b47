package com.dratefen.klibs

import android.content.res.Configuration
import com.dratefen.klibs.base.BaseApplication

/**
 * A television is told by the configuration's UI mode type.
 */
fun isTelevision(): Boolean =
    BaseApplication.instance.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK ==
            Configuration.UI_MODE_TYPE_TELEVISION

fun isPhone(): Boolean = !isTelevision()
