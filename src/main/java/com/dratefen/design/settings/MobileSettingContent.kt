/*
 * Renders the settings screen and switches among three views: the main settings list and a
 * play-source configuration panel in a phone or a TV variant. Two MutableState flags created in
 * MobileSettingContent pick the view; list items set them true, while the system back handler or
 * the top bar back action clears them before the caller's onBackPress is reached. The
 * configuration panel collects uiState and configUrl from SettingViewModel, sends URLs to
 * onUrlChanged, and shows a loading, error or source-list result. Two plain helpers open a URL
 * with an ACTION_VIEW intent and read the installed version name.
 */
package com.dratefen.design.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dratefen.design.R
import com.dratefen.kui.KTopAppBar
import com.dratefen.klibs.AnalyticsUtil
import com.dratefen.core.AppCache

@Composable
fun MobileSettingContent(model: SettingViewModel = viewModel(), onBackPress: () -> Unit) {
    // The two config flags are passed down so the list can open a panel and the panel content can
    // close it, while showClearHistory is set by the history item and read by ClearHistoryDialog.
    val showConfigModel = remember { mutableStateOf(false) }
    val showClearHistory = remember { mutableStateOf(false) }
    val showTVConfigModel = remember { mutableStateOf(false) }
    // Each BackHandler is enabled only while its flag is true, so system back closes an open panel
    // instead of leaving the screen; on the plain list neither handler intercepts.
    BackHandler(showConfigModel.value) {
        showConfigModel.value = false
    }
    BackHandler(showTVConfigModel.value) {
        showTVConfigModel.value = false
    }

    // The top bar back clears both flags at once, so from either panel it returns to the list;
    // only from the list does it call onBackPress.
    KTopAppBar(
        title = stringResource(R.string.settings_title), onBackPressed = {
            if (showConfigModel.value || showTVConfigModel.value) {
                showConfigModel.value = false
                showTVConfigModel.value = false
            } else {
                onBackPress()
            }
        }
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // The TV flag is tested first, so if both flags were true the panel would open with
            // isTv set to true.
            if (showTVConfigModel.value) {
                MobilePlaySourceSetting(model, true, showConfigModel, showTVConfigModel)
            } else if (showConfigModel.value) {
                MobilePlaySourceSetting(model, showConfigModel = showConfigModel, showTVConfigModel = showTVConfigModel)
            } else {
                MobileSettingGroup(showClearHistory, showConfigModel, showTVConfigModel)
            }

            // Composed outside the if chain, so the dialog receives its flag whichever view is
            // showing.
            ClearHistoryDialog(showClearHistory)
        }
    }
}

@Composable
private fun MobilePlaySourceSetting(
    model: SettingViewModel,
    isTv: Boolean = false,
    showConfigModel: MutableState<Boolean>,
    showTVConfigModel: MutableState<Boolean>,
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val configUrl by model.configUrl.collectAsStateWithLifecycle()
    // Seeded once from configUrl, or an empty string when it is null; remember has no key, so
    // later configUrl values do not replace what the user typed.
    val urlText = remember { mutableStateOf(configUrl ?: "") }

    // Reruns whenever configUrl changes and hands it to onUrlChanged, the same call the button
    // makes, so the stored URL is requested without a tap.
    LaunchedEffect(configUrl) {
        model.onUrlChanged(configUrl ?: "")
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextField(
            value = urlText.value,
            onValueChange = { urlText.value = it },
            modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(4.dp)),
            label = {
                Text(
                    text = stringResource(R.string.remote_init_url_des)
                )
            },
            maxLines = 1
        )
        Spacer(Modifier.height(16.dp))
        // Sends the edited text in urlText rather than the stored configUrl.
        Button(
            onClick = { model.onUrlChanged(urlText.value) }, modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.settings_play_request_config_btn))
        }

        // Binding uiState to a local val lets the Success branch smart-cast and read nodeConfig.
        when (val state = uiState) {
            is AppConfigState.Loading -> {
                CircularProgressIndicator(
                    color = Color.White
                )
                Spacer(Modifier.height(16.dp))
                Text(text = stringResource(R.string.loading_wait))
            }

            is AppConfigState.Error -> {
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.settings_play_request_error), color = Color(0xFFF44336),
                )
            }

            is AppConfigState.Success -> {
                // The list receives the stored configUrl, not the edited text, with null turned
                // into an empty string.
                PlaySourcesListContent(configUrl ?: "", isTv, state.nodeConfig, showConfigModel, showTVConfigModel)
            }
        }
    }
}

@Composable
private fun MobileSettingGroup(
    showClearHistory: MutableState<Boolean>, showConfigModel: MutableState<Boolean>, showTVConfigModel: MutableState<Boolean>
) {
    val context = LocalContext.current
    LazyColumn(
        contentPadding = PaddingValues(bottom = 16.dp)
    ) {
        item {
            MobileSettingItem(
                stringResource(R.string.settings_play_node_title),
                stringResource(R.string.settings_play_node_desc),
                Icons.Default.ChevronRight
            ) { showConfigModel.value = true }
        }
        item {
            MobileSettingItem(
                stringResource(R.string.settings_tv_node_title),
                stringResource(R.string.settings_tv_node_desc),
                Icons.Default.ChevronRight
            ) { showTVConfigModel.value = true }
        }
        item {
            HorizontalDivider()
        }
        item {
            MobileSettingItem(
                stringResource(R.string.settings_history_title),
                stringResource(R.string.settings_history_clear),
                Icons.Default.ChevronRight
            ) { showClearHistory.value = true }
        }
        item {
            HorizontalDivider()
        }
        item {
            MobileSettingItem(
                stringResource(R.string.settings_download_title),
                stringResource(R.string.settings_download_desc),
                Icons.Default.ChevronRight
            ) {
                //打开浏览器
                try {
                    // Uses the site from AppCache.appConfig, or the fixed fallback address when
                    // the config or its site is null; any exception from the Activity cast or from
                    // startActivity is caught and printed, and the analytics event is sent only
                    // when both succeed.
                    openWebPage(
                        context as Activity,
                        AppCache.appConfig?.site
                            ?: "https://cn.bing.com/search?q=%E7%A9%BA%E5%A3%B3%E5%BD%B1%E8%A7%86+site%3Avideo-portal.example"
                    )
                    AnalyticsUtil.onEvent("OpenTVDownloadSite")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        item {
            HorizontalDivider()
        }
        item {
            // The title shows the result of getAppVersion, which is "N/A" when the version cannot
            // be read.
            MobileSettingItem(
                "Version ${getAppVersion(context)}",
                stringResource(R.string.settings_app_right_tip),
                Icons.Default.ChevronRight
            ) {
            }
        }
    }
}

@Composable
private fun MobileSettingItem(title: String, value: String, icon: ImageVector, onClick: () -> Unit) {
    // The click modifier covers the whole list item, and the icon has no content description, so
    // accessibility services treat it as decorative.
    ListItem(headlineContent = { Text(title) }, modifier = Modifier.clickable { onClick() }, supportingContent = { Text(value) }, trailingContent = {
        Icon(
            imageVector = icon, contentDescription = null
        )
    })
}

/**
 * Uri.parse does not validate the string; startActivity throws ActivityNotFoundException when no
 * installed app handles the intent, which the caller in MobileSettingGroup catches.
 */
fun openWebPage(activity: Activity, url: String) {
    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    activity.startActivity(intent)
}

fun getAppVersion(context: Context): String {
    val packageName = context.packageName
    var appVersion = "N/A"
    try {
        // Flags value 0 asks for no optional package details; a missing package throws
        // NameNotFoundException, which is swallowed so the "N/A" default stays.
        val packageInfo = context.packageManager.getPackageInfo(
            packageName, 0
        )
        // versionName is nullable, so a package without one also keeps "N/A".
        appVersion = packageInfo.versionName ?: appVersion
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return appVersion
}
