/*
 * Draws the on-screen controls for a Media3 Player: an exit-fullscreen button, a play/pause
 * button, a seekable time bar that shows buffered and played progress, a row of episode chips and
 * a settings popup. PlayerController owns an integer counter that the controls increment when the
 * user acts on them, and it passes that counter, a 10000 ms value and a callback that sets
 * isControllerVisible to false to AutoClosedTimer. The time bar keeps its own position state,
 * which a once-a-second poll of the player refreshes and which seeks also write directly. Focus
 * goes through DetailFocusHelper: the content requests focus once on entry, and the play/pause
 * button and the slider attach that helper's focus requesters.
 */
package com.dratefen.design.composables.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.NameUrl
import com.dratefen.design.composables.AutoClosedTimer
import com.dratefen.design.composables.player.buttons.PlayPauseButton
import com.dratefen.design.detail.DetailFocusHelper
import com.dratefen.klibs.isTelevision
import com.dratefen.kui.KIconButton
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType
import kotlinx.coroutines.delay

/**
 * ARGB whites: the unplayed track is mostly transparent, buffered progress is drawn over it at
 * higher alpha, and played progress on top is fully opaque, so the three ranges stay distinct when
 * the bars overlap.
 */
private val DEFAULT_UNPLAYED_COLOR = Color(0x33FFFFFF)
private val DEFAULT_PLAYED_COLOR = Color(0xFFFFFFFF)
private val DEFAULT_BUFFERED_COLOR = Color(0xCCFFFFFF)

@Composable
fun PlayerController(
    mediaName: String,
    isFullScreen: MutableState<Boolean>,
    player: Player,
    currentPlayItem: State<CurrentPlayItem?>,
    map: HashMap<String, ArrayList<NameUrl>>?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
    isControllerVisible: MutableState<Boolean>,
) {
    // Interaction counter; its value carries no meaning, only the fact that it changed, so each
    // handler below just increments it.
    val autoHideTimer = remember { mutableIntStateOf(0) }
    // Keyed on the visibility state object so the same lambda instance is reused across
    // recompositions and only rebuilt if a different state holder is passed in.
    val onTimeout = remember<() -> Unit>(isControllerVisible) {
        { isControllerVisible.value = false }
    }

    AutoClosedTimer(autoHideTimer, player, 10000L, onTimeout)
    PlayerControllerContent(
        mediaName, isFullScreen, player, currentPlayItem, map,
        onMediaItemClick, autoHideTimer
    )
}

@Composable
private fun PlayerControllerContent(
    mediaName: String,
    isFullScreen: MutableState<Boolean>,
    player: Player,
    currentPlayItem: State<CurrentPlayItem?>,
    map: HashMap<String, ArrayList<NameUrl>>?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
    autoHideTimer: MutableIntState
) {
    val showSettings = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = 0.1f),
                        Color.Black.copy(alpha = 0.8f)
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The two weighted spacers split the free height equally, which centres the play/pause
            // row vertically between the top and bottom rows.
            TopRow(isFullScreen, autoHideTimer)
            Spacer(modifier = Modifier.weight(1f))
            MiddleRow(player, autoHideTimer)
            Spacer(modifier = Modifier.weight(1f))
            val itemName = currentPlayItem.value?.playItem?.name ?: ""
            BottomRow(
                mediaName, itemName, player, currentPlayItem, map,
                onMediaItemClick, isFullScreen, showSettings,
                autoHideTimer
            )
        }
        // Placed after the Column inside the Box so the popup draws above the control rows rather
        // than taking part in their layout.
        PlayerSettingPopup(showSettings, player, autoHideTimer)
    }


    // Keyed on Unit, so focus is requested once when the controls enter composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        DetailFocusHelper.requestFocus()
    }
}

@Composable
private fun TopRow(
    isFullScreen: MutableState<Boolean>,
    autoHideTimer: MutableIntState
) {
    // The exit button appears only on non-television devices and only in fullscreen; in every
    // other case the top row renders nothing.
    if (!isTelevision() && isFullScreen.value) {
        Box(
            modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart
        ) {
            IconButton(
                onClick = {
                    isFullScreen.value = false
                    autoHideTimer.intValue++
                },
                modifier = Modifier.background(
                    color = Color.White.copy(alpha = 0.5f),
                    shape = CircleShape
                )
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "退出全屏"
                )
            }
        }
    }
}

@Composable
private fun MiddleRow(
    player: Player,
    autoHideTimer: MutableIntState
) {
    val isPlaying = remember { mutableStateOf(player.isPlaying) }
    // Keyed on player: if a different player is passed in, the old listener is removed from the
    // old player before a listener is added to the new one, and leaving composition removes it as
    // well.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                // Reads player.isPlaying instead of the callback argument; both report the same
                // state once the callback fires.
                isPlaying.value = player.isPlaying
            }
        }
        player.addListener(listener)
        onDispose {
            player.removeListener(listener)
        }
    }
    // Play/Pause button
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlayPauseButton(
            player,
            Modifier.focusRequester(DetailFocusHelper.getPausePlayBtnFocusRequester()),
            autoHideTimer
        )
    }
}

@Composable
private fun BottomRow(
    mediaName: String,
    itemName: String,
    player: Player,
    currentPlayItem: State<CurrentPlayItem?>,
    map: HashMap<String, ArrayList<NameUrl>>?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
    isFullScreen: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    autoHideTimer: MutableIntState
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (isFullScreen.value) {
            // Yields null when map is null, the current item is null or its playFromItemKey is
            // absent; EpisodeRow then draws nothing.
            val list = map?.get(currentPlayItem.value?.playFromItemKey)
            EpisodeRow(list, onMediaItemClick, currentPlayItem, autoHideTimer)
        }
        TimeBarRow(player, mediaName, itemName, showSettings, autoHideTimer)
    }
}

@Composable
private fun TimeBarRow(
    player: Player,
    mediaName: String,
    itemName: String,
    showSettings: MutableState<Boolean>,
    autoHideTimer: MutableIntState
) {
    // Read on every recomposition; Media3 reports an unknown duration as a negative constant,
    // which is why each use below checks for a positive value or clamps at zero.
    val duration = player.duration
    var currentPosition = remember { mutableLongStateOf(player.currentPosition) }
    var bufferedPosition = remember { mutableLongStateOf(player.bufferedPosition) }
    val thumbSize = remember { DpSize(32.dp, 32.dp) }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Both indicators fill the same width inside a Box, so the played bar with its transparent
        // track draws over the buffered bar; for example 30000 ms buffered of 120000 ms gives a
        // fraction of 0.25.
        LinearProgressIndicator( // Buffered progress
            progress = {
                if (duration > 0) {
                    bufferedPosition.longValue.toFloat() / duration.toFloat()
                } else {
                    0f
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusable(false),
            color = DEFAULT_BUFFERED_COLOR,
            trackColor = DEFAULT_UNPLAYED_COLOR,
            strokeCap = StrokeCap.Round,
            gapSize = 0.dp,
        )
        // Without the duration > 0 check an unknown or zero duration would produce a negative or
        // non-finite fraction; 0f keeps the bar empty instead.
        LinearProgressIndicator(// Played progress
            progress = {
                if (duration > 0) {
                    currentPosition.longValue.toFloat() / duration.toFloat()
                } else {
                    0f
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusable(false),
            color = DEFAULT_PLAYED_COLOR,
            trackColor = Color.Transparent,
            strokeCap = StrokeCap.Round,
            gapSize = 0.dp,
        )

        // The slider is drawn last so its thumb sits above both progress bars; its own tracks are
        // transparent, so only the thumb is visible.
        TimebarSlide(player, thumbSize, duration, currentPosition, autoHideTimer)
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        KText(
            text = formatDuration(currentPosition.longValue)
                    + " / " + formatDuration(duration.coerceAtLeast(0)),
            maxLines = 1,
            color = Color.White
        )
        Spacer(modifier = Modifier.width(16.dp))
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            KText(
                text = itemName,
                maxLines = 1,
                color = Color.White,
                style = KType.headlineSmall,
            )
            Spacer(modifier = Modifier.width(16.dp))
            KText(
                text = mediaName,
                maxLines = 1,
                color = Color.White,
                style = KType.headlineSmall
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        KIconButton(
            icon = Icons.Default.Settings,
            onClick = {
                showSettings.value = !showSettings.value
                autoHideTimer.intValue++
            },
            modifier = Modifier.background(
                color = Color.White.copy(alpha = 0.5f),
                shape = CircleShape
            )
        )
    }
    // Start auto updating bufferedPosition and currentPosition
    LaunchedEffect(player) {
        // Runs until the effect is cancelled, which happens when this row leaves composition or
        // the player changes; any position a seek writes is replaced on the next tick by what the
        // player reports.
        while (true) {
            currentPosition.longValue = player.currentPosition
            bufferedPosition.longValue = player.bufferedPosition
            delay(1000) // Update every second
        }
    }
}

@Composable
private fun TimebarSlide(
    player: Player,
    thumbSize: DpSize,
    duration: Long,
    currentPosition: MutableLongState,
    autoHideTimer: MutableIntState
) {
    // With no positive duration the slider is not composed at all, so it never receives an empty
    // value range and seeking is impossible until a duration is known.
    if (duration.toFloat() <= 0) return

    val isFocused = remember { mutableStateOf(false) }
    // The thumb turns the primary color while the slider holds focus, which is the only visible
    // focus cue on television where there is no pointer.
    val colors = SliderDefaults.colors(
        thumbColor = if (isFocused.value) KColorScheme.primary else Color.White,
        activeTrackColor = Color.Transparent,
        inactiveTrackColor = Color.Transparent
    )
    // Shared with the custom thumb so the thumb reflects press, drag and hover interactions of
    // this specific slider.
    val source = remember { MutableInteractionSource() }
    Slider(
        value = currentPosition.longValue.toFloat(),
        onValueChange = {
            val newPosition = it.toLong()
            currentPosition.longValue = newPosition
            player.seekTo(newPosition)
            autoHideTimer.intValue++
        },
        valueRange = 0f..duration.toFloat(),
        modifier = Modifier
            .fillMaxWidth()
            .onKeyEvent {
                // Left and right seek by 10 seconds and return true, consuming the event; any
                // other key returns false and passes on. Example: at 5000 ms, left gives -5000,
                // clamped to 0.
                if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) {
                    currentPosition.longValue = (currentPosition.longValue - 10000)
                        .coerceAtLeast(0)
                    player.seekTo(currentPosition.longValue)
                    autoHideTimer.intValue++
                    true
                } else if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) {
                    // Clamped to the duration: at 55000 ms of a 60000 ms item, right gives 65000,
                    // stored and seeked as 60000.
                    currentPosition.longValue = (currentPosition.longValue + 10000)
                        .coerceAtMost(duration)
                    player.seekTo(currentPosition.longValue)
                    autoHideTimer.intValue++
                    true
                } else false
            }
            .focusRequester(DetailFocusHelper.getTimeBarFocusRequester())
            .onFocusChanged { isFocused.value = it.isFocused },
        colors = colors,
        interactionSource = source,
        thumb = {
            SliderDefaults.Thumb(source, colors = colors, thumbSize = thumbSize)
        }
    )
}


@Composable
private fun EpisodeRow(
    list: ArrayList<NameUrl>?,
    onMediaItemClick: (CurrentPlayItem) -> Unit,
    currentPlayItem: State<CurrentPlayItem?>,
    autoHideTimer: MutableIntState
) {
    // A single-episode list is hidden as well, because there would be nothing to switch to.
    if (list == null || list.isEmpty() || list.size == 1) {
        return
    }
    val listState = rememberLazyListState()

    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items(list.size) { index ->
            val nameUrl = list[index]
            // Compares with ==, so highlighting depends on how NameUrl defines equality, and at
            // most the entries equal to the current item get the primary color.
            val isCurrent = currentPlayItem.value?.playItem == nameUrl
            KText(
                modifier = Modifier
                    .background(
                        color = if (isCurrent) KColorScheme.primary else Color.White.copy(alpha = 0.5f),
                        shape = CircleShape
                    )
                    .clickable {
                        // Builds the new item by copying the current one with only playItem
                        // replaced, keeping its other fields such as playFromItemKey; if there is
                        // no current item the callback is skipped but the counter is still
                        // incremented.
                        currentPlayItem.value?.copy(playItem = nameUrl)?.let(onMediaItemClick)
                        autoHideTimer.intValue++
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                text = nameUrl.name ?: "",
                maxLines = 1,
                color = Color.White
            )
        }
    }
}

/**
 * Integer division truncates each unit; 3723000 ms gives 3723 s, so seconds 3, minutes 62 % 60 = 2
 * and hours 1, which formats as 01:02:03.
 */
private fun formatDuration(milliseconds: Long): String {
    val seconds = (milliseconds / 1000) % 60
    val minutes = (milliseconds / (1000 * 60)) % 60
    // Hours wrap at 24, so a 25-hour position displays as 01 hours.
    val hours = (milliseconds / (1000 * 60 * 60)) % 24
    return "%02d:%02d:%02d".format(hours, minutes, seconds)
}
