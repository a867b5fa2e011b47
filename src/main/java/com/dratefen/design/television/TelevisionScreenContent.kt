/*
 * Shows a full-screen live TV player with a channel menu overlay that remote keys, taps and the
 * back key toggle. Channels come from the view model's UI state: each Success flattens its groups
 * into one ordered list, and an index into that list, together with the current channel state,
 * drives the player and up/down stepping. Digit keys build a number that is shown in a corner
 * overlay; after 2.5 s without another digit, that 1-based channel is selected. Stepping shows the
 * new number the same way, and both share one cancellable job. On non-TV devices the screen forces
 * landscape with the system bars hidden, and the player follows the lifecycle and is released when
 * the screen leaves.
 */
package com.dratefen.design.television

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import com.dratefen.core.beans.TVChannel
import com.dratefen.design.composables.AutoClosedTimer
import com.dratefen.design.composables.ErrorRetrySettingContent
import com.dratefen.klibs.analyticsOnScreen
import com.dratefen.klibs.isTelevision
import com.dratefen.klibs.loge
import com.dratefen.kui.KIconButton
import com.dratefen.kui.KText
import com.dratefen.kui.composables.LoadingContent
import com.dratefen.kui.theme.KType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(UnstableApi::class)
@Composable
fun TelevisionScreenContent(
    model: TelevisionViewModel = viewModel(),
    navToSettings: () -> Unit,
    onBackPress: () -> Unit
) {
    val context = LocalContext.current
    // The cast assumes this composable is hosted directly by an Activity; any other context type
    // throws ClassCastException here.
    val window = (context as Activity).window
    // Keyed on Unit, so it runs once per entry. Every change made on a non-TV device is undone in
    // onDispose, so orientation and system bars go back to normal when the screen is left.
    DisposableEffect(Unit) {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        if (!isTelevision()) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // Turning off decor fitting lets the player draw behind the bars that the next line
            // hides, giving an edge-to-edge picture.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
        onDispose {
            if (!isTelevision()) {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                WindowCompat.setDecorFitsSystemWindows(window, true)
                windowInsetsController.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            }
        }
    }
    // The menu starts visible, so the first frame shows the channel list, or the loading or error
    // content, over the player.
    val showChannelMenuState = remember { mutableStateOf(true) }
    // Enabled only while the menu is shown. A back press then closes the menu. With the menu
    // hidden, the handler is off and back falls through to the enclosing navigation.
    BackHandler(showChannelMenuState.value) {
        showChannelMenuState.value = false
    }
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Zero-based position in allChannels, which must be kept in step with currentChannel. The key
    // handler, the digit job and the menu click each update both together.
    val currentChannelIndex = remember { mutableStateOf(0) }
    val currentChannel = remember { mutableStateOf<TVChannel?>(null) }
    val inputNumber = remember { mutableStateOf("") }
    val inputNumberJob = remember { mutableStateOf<Job?>(null) }
    val allChannels = remember { mutableStateListOf<TVChannel>() }
    val requester = remember { FocusRequester() }
    // The player is released in the lifecycle DisposableEffect below, so this screen owns it.
    val player = rememberLivePlayer(context)
    val autoHideTimer = remember { mutableIntStateOf(0) }
    // Gets the shared autoHideTimer, the player and a 25000 ms value. When its callback fires, it
    // hides the menu.
    AutoClosedTimer(autoHideTimer, player, 25000L) {
        showChannelMenuState.value = false
    }

    // Each new Success resets to the first channel and rebuilds the flat list from the group map,
    // in map order. With two groups of 3 and 4 channels, allChannels has 7 entries and channel 1
    // is the first channel of the first group.
    LaunchedEffect(uiState) {
        if (uiState is TelevisionUIState.Success) {
            currentChannelIndex.value = 0
            allChannels.clear()
            allChannels.addAll((uiState as TelevisionUIState.Success).tvGroup.values.flatten())
            currentChannel.value = allChannels.firstOrNull()
        }
    }
    // The remembered handler reads uiState through its delegated State, so later key events see
    // the current state, not the one from the first composition. Returning true consumes the
    // event; returning false lets focused children, such as the menu, handle it.
    val menuModifier = remember {
        Modifier.onKeyEvent {
            loge("key_event=${it.key.nativeKeyCode} ${it.type} ${it.nativeKeyEvent.keyCode} ${it.nativeKeyEvent.isLongPress} ${it.nativeKeyEvent.metaState} TelevisionScreenContent")
            if (it.type == KeyEventType.KeyDown) {
                // toggle menu
                if (it.key == Key.Menu || it.key == Key.TvContentsMenu) {
                    loge("menu key down")
                    showChannelMenuState.value = !showChannelMenuState.value
                    true
                } else if (it.key == Key.DirectionLeft || it.key == Key.DirectionRight || it.key == Key.Enter) {
                    if (!showChannelMenuState.value) {
                        showChannelMenuState.value = true
                        return@onKeyEvent true
                    } else {
                        return@onKeyEvent false
                    }
                } else if (it.key == Key.Back || it.key == Key.Escape) {
                    // Back closes the menu only once channels are loaded. In loading or error
                    // state, or with the menu hidden, it is not consumed and reaches the
                    // BackHandler or the navigation.
                    if (uiState is TelevisionUIState.Success && showChannelMenuState.value) {
                        showChannelMenuState.value = false
                        return@onKeyEvent true
                    } else {
                        return@onKeyEvent false
                    }
                } else if (it.key == Key.DirectionDown || it.key == Key.ChannelDown) {
                    // Down steps to the next channel only while the menu is hidden and a later
                    // channel exists. With 10 channels at index 9, nothing changes and the key is
                    // not consumed.
                    if (!showChannelMenuState.value && currentChannelIndex.value < allChannels.size - 1) {
                        currentChannelIndex.value = currentChannelIndex.value + 1
                        currentChannel.value = allChannels[currentChannelIndex.value]
                        // Puts the new 1-based number on the overlay, so stepping from index 3 to
                        // 4 shows "5".
                        showChannelIndex(
                            inputNumber,
                            currentChannelIndex,
                            inputNumberJob,
                            model
                        )
                        true
                    } else {
                        false
                    }
                } else if (it.key == Key.DirectionUp || it.key == Key.ChannelUp) {
                    // Up mirrors Down. It stops at index 0 and works only with the menu hidden.
                    if (!showChannelMenuState.value && currentChannelIndex.value > 0) {
                        currentChannelIndex.value = currentChannelIndex.value - 1
                        currentChannel.value = allChannels[currentChannelIndex.value]
                        showChannelIndex(
                            inputNumber,
                            currentChannelIndex,
                            inputNumberJob,
                            model
                        )
                        true
                    } else {
                        false
                    }
                } else if (it.key == Key.NumPad0 || it.key == Key.NumPad1 || it.key == Key.NumPad2 ||
                    it.key == Key.NumPad3 || it.key == Key.NumPad4 || it.key == Key.NumPad5 ||
                    it.key == Key.NumPad6 || it.key == Key.NumPad7 || it.key == Key.NumPad8 ||
                    it.key == Key.NumPad9 || it.key == Key.Zero || it.key == Key.One ||
                    it.key == Key.Two || it.key == Key.Three || it.key == Key.Four ||
                    it.key == Key.Five || it.key == Key.Six || it.key == Key.Seven ||
                    it.key == Key.Eight || it.key == Key.Nine
                ) {
                    loge("key ${it.key}")
                    // Digits are collected only once channels are loaded. Otherwise they are
                    // ignored.
                    if (uiState is TelevisionUIState.Success) {
                        val digit = when (it.key) {
                            Key.NumPad0, Key.Zero -> "0"
                            Key.NumPad1, Key.One -> "1"
                            Key.NumPad2, Key.Two -> "2"
                            Key.NumPad3, Key.Three -> "3"
                            Key.NumPad4, Key.Four -> "4"
                            Key.NumPad5, Key.Five -> "5"
                            Key.NumPad6, Key.Six -> "6"
                            Key.NumPad7, Key.Seven -> "7"
                            Key.NumPad8, Key.Eight -> "8"
                            Key.NumPad9, Key.Nine -> "9"
                            else -> ""
                        }
                        inputNumber.value += digit
                        // Each new digit cancels the pending switch, so the 2.5 s wait restarts
                        // and multi-digit numbers can be typed. Typing 1 and then 2 within 2.5 s
                        // selects 1-based channel 12, which is index 11.
                        inputNumberJob.value?.cancel()
                        // after a pause in typing, switch to the channel with the typed number
                        inputNumberJob.value = model.viewModelScope.launch {
                            delay(2500L)
                            // Reads the state again after the delay, because it may have changed
                            // while waiting.
                            val state = uiState
                            val number = inputNumber.value.toIntOrNull()
                            if (state is TelevisionUIState.Success && number != null) {
                                // The number is 1-based. "0" gives index -1, and numbers past the
                                // end give null from getOrNull. In both cases nothing switches and
                                // only the input is cleared. The list is flattened again from the
                                // same group map, so the index matches allChannels.
                                state.tvGroup.values.flatten().getOrNull(number - 1)?.let { channel ->
                                    currentChannel.value = channel
                                    currentChannelIndex.value = number - 1
                                    showChannelMenuState.value = false
                                }
                            }
                            // Always clears the typed digits, whether or not a channel matched, so
                            // the overlay disappears.
                            inputNumber.value = ""
                        }
                    }
                    false
                } else {
                    false
                }
            } else {
                false
            }
        }.pointerInput(Unit) {
            // On touch devices, a tap anywhere toggles the menu, the same as the Menu key.
            detectTapGestures(
                onTap = {
                    showChannelMenuState.value = !showChannelMenuState.value
                }
            )
        }.focusable(true)
    }

    Box(
        modifier = menuModifier
            .fillMaxSize()
            .focusRequester(requester),
        contentAlignment = Alignment.TopStart
    ) {
        // The player sits at the bottom of the Box. The number overlay and the menu are drawn over
        // it in the order written.
        TVPlayer(Modifier, player, currentChannel)

        showChannelNumber(inputNumber)

        // The menu content is built only while it is visible. Hiding it removes the content
        // entirely after the crossfade instead of keeping it invisible.
        Crossfade(showChannelMenuState.value, label = "channelMenu") { show ->
            loge("showChannelMenu=$show")
            if (show) {
                loge("show channel menu")
                Column(
                    Modifier
                        .safeContentPadding()
                        .zIndex(1000f)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    showBackButtonIcon(onBackPress)
                    when (uiState) {
                        is TelevisionUIState.Loading -> {
                            showLoading()
                        }

                        is TelevisionUIState.Error -> {
                            showError(navToSettings, model)
                        }

                        is TelevisionUIState.Success -> {
                            // Passes the shared state holders, so a click in the menu updates the
                            // same channel, index and visibility that the key handler uses.
                            handleSuccessState((uiState as TelevisionUIState.Success), allChannels, currentChannel, showChannelMenuState, currentChannelIndex, autoHideTimer)
                        }
                    }
                }
            } else {
                loge("hide channel menu")
            }
        }
    }

    // When the menu closes, focus goes back to the root Box, so remote keys reach the handler
    // above again. requestFocus can throw if the requester is not yet attached to a node, so that
    // case is only logged.
    LaunchedEffect(showChannelMenuState.value) {
        if (!showChannelMenuState.value) {
            try {
                requester.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on player and lifecycle. If either changes, the old observer is removed and the player
    // is released before a new observer is added.
    DisposableEffect(player, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // On resume the player is prepared again. On pause it is only paused, so it keeps
                // its media until disposal.
                Lifecycle.Event.ON_RESUME -> player.prepare()
                Lifecycle.Event.ON_PAUSE -> player.pause()
                else -> { /*do nothing*/
                }
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            player.release()
        }
    }

    analyticsOnScreen("TelevisionScreen")
}

/**
 * Shows the current channel's 1-based number on the overlay and schedules it to clear after 2.5 s.
 * It cancels any pending digit-entry job, so a step during typing drops the typed number instead
 * of switching to it later.
 */
private fun showChannelIndex(
    inputNumber: MutableState<String>,
    currentChannelIndex: MutableState<Int>,
    inputNumberJob: MutableState<Job?>,
    model: TelevisionViewModel
) {
    inputNumber.value = (currentChannelIndex.value + 1).toString()
    inputNumberJob.value?.cancel()
    // Runs in the view model's scope, which outlives this composition, so the clear still happens
    // after recomposition.
    inputNumberJob.value = model.viewModelScope.launch {
        delay(2500L)
        inputNumber.value = ""
    }
}

@Composable
private fun showBackButtonIcon(onBack: () -> Unit) {
    // No on-screen back button on TV devices, where the remote's back key covers it.
    if (!isTelevision()) {
        Row(Modifier, Arrangement.Start, Alignment.CenterVertically) {
            KIconButton(Icons.AutoMirrored.Filled.ArrowBack, onBack)
        }
    }
}

@Composable
private fun showChannelNumber(inputNumber: MutableState<String>) {
    // The overlay exists only while there is text to show. Both the digit job and showChannelIndex
    // clear the text to hide it.
    if (inputNumber.value.isNotEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopEnd
        ) {
            KText(
                text = inputNumber.value,
                color = Color.White,
                style = KType.displayMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                    .padding(16.dp)
            )
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
private fun handleSuccessState(
    uiStateSuccess: TelevisionUIState.Success,
    allChannels: List<TVChannel>,
    currentChannel: MutableState<TVChannel?>,
    showChannelMenu: MutableState<Boolean>,
    currentChannelIndex: MutableState<Int>,
    autoHideTimer: MutableIntState
) {
    loge("show channel menu success")
    // The menu is skipped when there are no channels, so a Success with empty groups shows only
    // the back button.
    if (allChannels.isNotEmpty()) {
        TVMenuContent(
            Modifier,
            uiStateSuccess.tvGroup,
            currentChannel,
            autoHideTimer,
            onChannelClick = {
                currentChannel.value = it
                showChannelMenu.value = false
                currentChannelIndex.value = allChannels.indexOf(it)
            },
        )
    }
}

@Composable
private fun showLoading() {
    LoadingContent("首次加载该m3u可能稍慢，请稍候...", Color.White)
}

@Composable
private fun showError(
    navToSettings: () -> Unit,
    model: TelevisionViewModel
) {
    ErrorRetrySettingContent(
        "",
        navToSettings
    ) {
        // Retry goes to the view model. Its resulting state change reaches this screen through
        // uiState.
        model.retry()
    }
}
