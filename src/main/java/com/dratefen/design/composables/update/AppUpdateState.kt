/*
 * Outcomes of the update check: still pending, no update, or an update carrying the fetched
 * AppConfig.
 */
package com.dratefen.design.composables.update

import com.dratefen.core.beans.AppConfig

sealed class AppUpdateState {

    data object Loading : AppUpdateState()

    data object NoUpdate : AppUpdateState()

    data class NeedUpdate(val appConfig: AppConfig) : AppUpdateState()
}
