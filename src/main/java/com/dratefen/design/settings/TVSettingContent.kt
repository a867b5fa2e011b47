/*
 * Builds a TV settings screen: a QR image fills the left 35% and a two-column grid of setting
 * cards fills the rest, while side panels slide in from the right over the cards. TVSettingContent
 * owns one Boolean MutableState per panel and passes it to both the card that opens the panel and
 * the RightModelArea that shows it, so setting a flag to true opens a panel and false, or the back
 * key, closes it. A string received by the UDP listener goes to the SettingViewModel method for
 * whichever panel is open. The panels then read the view model's configUrl, uiState and privateKey
 * flows and react to them in LaunchedEffect blocks.
 */
package com.dratefen.design.settings

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.dratefen.design.R
import com.dratefen.design.composables.QrImage
import com.dratefen.core.AppCache
import com.dratefen.klibs.showToast
import com.dratefen.klibs.UdpHelper
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.kui.theme.KType

@Composable
fun TVSettingContent(model: SettingViewModel = viewModel()) {
    // Each flag is remembered here and shared by reference: a card sets it to true, and
    // RightModelArea or the panel's own logic sets it back to false.
    val showConfigModel = remember { mutableStateOf(false) }
    val showTVConfigModel = remember { mutableStateOf(false) }
    val showClearHistory = remember { mutableStateOf(false) }
    val showChangePrivateModel = remember { mutableStateOf(false) }
    val showRemoteAppInstallModel = remember { mutableStateOf(false) }

    // State for private mode, initialized from cache
    val privateMode = remember { mutableStateOf(AppCache.isPrivateMode) }

    // Persist private mode changes to cache
    LaunchedEffect(privateMode.value) { AppCache.isPrivateMode = privateMode.value }

    // The Unit key runs this once per entry into composition; the received string is routed by
    // checking the flags in order (config, private key, remote install), so when several are true
    // only the first gets it, and when none is true it is dropped.
    LaunchedEffect(Unit) {
        UdpHelper.startBroadcastingDeviceInfo { deviceUrl ->
            if (showConfigModel.value) {
                model.onUrlChanged(deviceUrl)
            } else if (showChangePrivateModel.value) {
                model.onPrivateKeyEntered(deviceUrl)
            } else if (showRemoteAppInstallModel.value){
                model.onApkUrlEntered(deviceUrl)
            }
        }
    }
    // The result of UdpStopOnDispose is what DisposableEffect disposes when TVSettingContent
    // leaves composition.
    DisposableEffect(Unit) { UdpStopOnDispose() }

    // Children of a Box are drawn in order, so the panels declared after the Row are drawn on top
    // of the cards.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {

        Row(modifier = Modifier.fillMaxSize()) {
            QrImage( // QR Code and instruction area
                modifier = Modifier
                    .fillMaxWidth(0.35f) // Allocate 35% to QR code
                    .fillMaxHeight()
                    .padding(16.dp)
            )
            // --- Main Settings Content Area (takes remaining 65%) ---
            Surface(modifier = Modifier
                .weight(1f) // Takes remaining space
                .fillMaxSize()
            ) {
                SettingCardsContent(
                     showConfigModel,showTVConfigModel,showClearHistory,showChangePrivateModel,privateMode,showRemoteAppInstallModel
                )
            }
        }

        RightModelArea(showModel = showConfigModel) {
            ConfigUrlArea(model,false, showConfigModel) { model.onUrlChanged(it) }
        }

        // Uses the same URL handler as the panel above and differs only in isTv = true, which is
        // passed on to PlaySourcesListContent.
        RightModelArea(showModel = showTVConfigModel) {
            ConfigUrlArea(model,true, showTVConfigModel) { model.onUrlChanged(it) }
        }

        ClearHistoryDialog(showDialog = showClearHistory)


        RightModelArea(showModel = showRemoteAppInstallModel) {
            RemoteInstallAppContent(model,showRemoteAppInstallModel)
        }

        RightModelArea(showModel = showChangePrivateModel) {
            PrivateModeSettingArea(model,privateMode,showChangePrivateModel)
        }
    }


}

/**
 * Each card function is called with the grid item scope as `this`; the cards get the open-panel
 * flags, and some take the Android context instead.
 */
@Composable
private fun SettingCardsContent(
    showConfigModel: MutableState<Boolean>,
    showTVConfigModel: MutableState<Boolean>,
    showClearHistory: MutableState<Boolean>,
    showChangePrivateModel: MutableState<Boolean>,
    privateMode: MutableState<Boolean>,
    showRemoteAppInstallModel: MutableState<Boolean>
) {
    val context = LocalContext.current

    Column {
        Text(
            text = stringResource(R.string.settings_title), modifier = Modifier.padding(32.dp),
            style = KType.displayMedium
        )

        // GridCells.Fixed(2) gives two columns whatever the width, so the eight items make four
        // rows.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            contentPadding = PaddingValues(16.dp),
        ) {

            item {
                PlayNodeCardItem(showConfigModel)(this)
            }

            item {
                TvNodeCardItem(showTVConfigModel)(this)
            }

            item {
                PrivateModeCardItem(privateMode,showChangePrivateModel)(this) // 传递可变状态
            }

            item {
                AutoTvCardItem(context)(this)
            }


            item {
                // Unlike the other items, this card is built as an object, and its Content is
                // called with that object as receiver.
                with(SettingCardsItemContent(context)) { Content() }
            }

            item {
                ClearHistoryCardItem(showClearHistory)(this)
            }

            item {
                RemoteAppInstallCardItem(showRemoteAppInstallModel)(this)
            }

            item {
                AutoBootRunCardItem(context)(this)
            }

        }
    }
}



/**
 * Checks an entered key against the stored node config key without regard to case, so "AbC"
 * matches "abc". A match turns on private mode, closes the panel and shows a success toast; a
 * mismatch keeps the panel open and writes an error into tips; when no key is stored, an error
 * toast is shown and the panel closes.
 */
@Composable
private fun PrivateModeSettingArea(
    model: SettingViewModel,
    privateMode: MutableState<Boolean>,
    showChangePrivateModel: MutableState<Boolean>
) {
    val context = LocalContext.current
    val keyWords = model.privateKey.collectAsStateWithLifecycle().value
    // AnimatedVisibility drops hidden content after its exit animation, so this message is cleared
    // whenever the panel is reopened.
    val tips = remember { mutableStateOf("") }
    // The key is the entered text, so sending the same value twice does not re-run the check; the
    // effect also runs on first composition, so a key the flow already holds is checked again when
    // the panel opens.
    LaunchedEffect(keyWords) {
        if (!keyWords.isNullOrEmpty()) {
            val privateKey = NodeConfigHelper.getNodeConfig()?.nodeConfig?.privateKey
            if (!privateKey.isNullOrEmpty()) {
                if (keyWords.equals(privateKey, true)){
                    privateMode.value = true
                    showChangePrivateModel.value = false
                    context.getString(R.string.settings_play_switch_success).showToast()
                } else {
                    tips.value = String.format(context.getString(R.string.search_input_error),keyWords)
                }
            } else {
                context.getString(R.string.settings_play_switch_error).showToast()
                showChangePrivateModel.value = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(stringResource(R.string.search_qr_tip), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(32.dp))
        Text(stringResource(R.string.settings_private_mode_desc), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(32.dp))
        // Fills the tip's format placeholder with the localized name of public mode.
        Text(String.format(stringResource(R.string.settings_private_mode_tip), stringResource(R.string.settings_private_mode_public)), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(32.dp))
        Text(tips.value, textAlign = TextAlign.Center)
    }
}

/**
 * Shows the current config URL and, based on uiState, a spinner, the source list or a retry
 * button; onUrlChanged gets the URL each time the configUrl flow changes, with null passed as an
 * empty string.
 */
@Composable
private fun ConfigUrlArea(
    model: SettingViewModel,
    isTv: Boolean = false,
    showModel: MutableState<Boolean>,
    onUrlChanged: (String) -> Unit
) {

    val uiState = model.uiState.collectAsStateWithLifecycle().value
    val configUrl = model.configUrl.collectAsStateWithLifecycle().value
    // Also runs on first composition, so opening the panel calls onUrlChanged once with the
    // current value.
    LaunchedEffect(configUrl) { onUrlChanged(configUrl.orEmpty()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.settings_play_input_tip), textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(32.dp))
        Box(
            Modifier.background(Color.White, RoundedCornerShape(4.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                configUrl.orEmpty(),
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                color = Color(0xFFFB5B03),
                style = KType.bodyLarge
            )
        }
        Spacer(modifier = Modifier.height(32.dp))
        when (uiState) {
            is AppConfigState.Loading -> {
                CircularProgressIndicator(color = Color.White)
                Spacer(modifier = Modifier.height(16.dp))
                Text(stringResource(R.string.loading_wait))
            }

            is AppConfigState.Success -> {
                // The same flag is passed for both MutableState parameters of
                // PlaySourcesListContent.
                PlaySourcesListContent(configUrl.orEmpty(),isTv,uiState.nodeConfig,showModel,showModel)
            }

            is AppConfigState.Error -> {
                // The requester is remembered only inside the Error branch, so a new one is made
                // each time that branch enters composition.
                val requester = remember { FocusRequester() }
                Button(
                    onClick = { onUrlChanged(configUrl.orEmpty()) },
                    modifier = Modifier.focusRequester(requester)
                ) { Text(stringResource(R.string.confirm)) }
                Spacer(modifier = Modifier.height(16.dp))
                Text(stringResource(R.string.settings_play_request_error), color = Color(0xFFF44336))

                // Moves D-pad focus to the retry button when the error first appears. requestFocus
                // throws if the requester is not attached to a node yet, and the catch keeps that
                // from crashing the screen.
                LaunchedEffect(Unit) {
                    try {
                        requester.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }
    }
}


/**
 * BackHandler is enabled only while the panel is visible, so back closes the panel and does not
 * leave the screen. The 500 offsets are in pixels: the panel slides in from 500 px right of its
 * place and slides back out the same way.
 */
@Composable
private fun RightModelArea(
    showModel: MutableState<Boolean>,
    contentWidthRate:Float = 0.5f,
    content: @Composable () -> Unit
) {
    BackHandler(enabled = showModel.value) { showModel.value = false }
    AnimatedVisibility(
        showModel.value,
        modifier = Modifier.fillMaxWidth(),
        enter = slideInHorizontally(initialOffsetX = { 500 }),
        exit = slideOutHorizontally(targetOffsetX = { 500 })
    ) {
        // Layout is spacer, gradient strip, then content. Row gives each child only the width left
        // after the earlier ones, so with the default 0.5 the strip takes 1 - 0.5 - 0.35 = 0.15 of
        // the width left after the spacer.
        Row(modifier = Modifier.fillMaxSize(),) {
            // Matches the QR column's 35% so the QR image stays uncovered while a panel is open.
            Spacer(modifier = Modifier.fillMaxWidth(0.35f))
            Box(
                modifier = Modifier
                    .fillMaxWidth((1f - contentWidthRate - 0.35f))
                    .fillMaxHeight()
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.8f)
                            )
                        )
                    )
            )
            // Gets whatever width the spacer and gradient strip leave.
            content()
        }
    }
}
