/*
 * Shows a live TV channel through a caller-supplied ExoPlayer, with a loading spinner, channel
 * branding and, for streams without video, a circular audio visualisation on top. TVPlayer loads
 * the selected channel's URL into the player and copies player events into Compose state, which
 * decides the overlays. rememberLivePlayer builds a player that prepares again from the default
 * position after every playback error. AudioWaveformController owns an android Visualizer bound to
 * the player's audio session. It recreates the Visualizer when playback resumes, releases it on
 * pause, end or disposal, and passes captured waveform bytes to AudioWaveform, whose two DrawScope
 * helpers draw the same samples as radial bars and a closed outline.
 */
package com.dratefen.design.television

import android.content.Context
import android.content.pm.PackageManager
import android.media.audiofx.Visualizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.dratefen.core.beans.TVChannel
import com.dratefen.design.composables.player.TvPlayerSurface
import com.dratefen.kui.KButton
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Reading currentChannel.value here subscribes this composable, so switching channel both restarts
 * the load effect and refreshes the logo and name in the overlays.
 */
@Composable
fun TVPlayer(
    modifier: Modifier = Modifier, player: ExoPlayer, currentChannel: MutableState<TVChannel?>
) {
    // True when the current tracks hold no video track; only onTracksChanged below sets it.
    val onlyAudio = remember { mutableStateOf(false) }
    val videoContainerSize = remember { mutableStateOf(IntSize.Zero) }
    // Seeded from the player once; afterwards the listener forces it to false whenever the player
    // is playing, so a playing stream that is still buffering ahead shows no spinner.
    val loading = remember { mutableStateOf(player.isLoading) }
    // Keyed on the channel, so selecting another channel reloads; a null channel or one without a
    // URL leaves whatever media the player already has.
    LaunchedEffect(key1 = currentChannel.value) {
        currentChannel.value?.let {
            it.url?.let {
                player.setMediaItem(MediaItem.fromUri(it))
                // prepare starts loading; playback then begins on its own because
                // rememberLivePlayer sets playWhenReady.
                player.prepare()
            }
        }
    }

    // On disposal the player is stopped and released rather than the listener removed, so the same
    // ExoPlayer cannot play again once this composable leaves.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
                // onEvents fires after any batch of player events, so this recomputes loading from
                // the player's current flags instead of tracking individual callbacks.
                loading.value = if (player.isPlaying) false else player.isLoading
            }

            override fun onTracksChanged(tracks: Tracks) {
                super.onTracksChanged(tracks)
                // An empty Tracks value contains no video type, so this also reports audio-only
                // while no tracks are known.
                onlyAudio.value = !tracks.containsType(C.TRACK_TYPE_VIDEO)
            }
        }
        player.addListener(listener)
        onDispose {
            player.stop()
            player.release()
        }
    }

    Box(
        modifier
            .fillMaxSize()
            .onSizeChanged {
                // The measured size reaches TvPlayerSurface through this shared state.
                videoContainerSize.value = it
            }
    ) {
        TvPlayerSurface(
            player = player,
            modifier = Modifier.fillMaxSize(),
            videoContainerSize = videoContainerSize,
        )
        // player.isPlaying is a plain getter, not Compose state, so this check is re-evaluated
        // only when observed state such as loading or onlyAudio recomposes the Box.
        if (onlyAudio.value && player.isPlaying) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    val context = LocalContext.current
                    // The app's own launcher icon serves as both placeholder and error image for
                    // the channel logo.
                    val painter = BitmapPainter(
                        context.applicationInfo.loadIcon(
                            context.packageManager
                        )!!.toBitmap().asImageBitmap(),
                    )
                    AsyncImage(
                        modifier = Modifier.width(180.dp),
                        model = currentChannel.value?.logoUrl,
                        contentDescription = null,
                        placeholder = painter,
                        error = painter,
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    currentChannel.value?.name?.let {
                        KText(
                            text = it,
                            style = KType.titleMedium,
                            color = Color.White,
                        )
                    }
                }
                // Drawn in the same centred Box, so the visualiser sits on top of the logo and
                // name column.
                AudioWaveformController(player = player)
            }
        }
        // The spinner shows for video and audio-only streams alike; the top-end branding below is
        // added only when video is expected.
        if (loading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
            if (!onlyAudio.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    // isNullOrEmpty is also true for a null channel, in which case the name let
                    // yields nothing and the corner stays empty.
                    if (currentChannel.value?.logoUrl.isNullOrEmpty()) {
                        currentChannel.value?.name?.let {
                            KText(
                                text = it,
                                style = KType.titleMedium,
                                color = Color.White,
                            )
                        }
                    } else {
                        AsyncImage(
                            modifier = Modifier.widthIn(max = 180.dp),
                            model = currentChannel.value?.logoUrl,
                            contentDescription = null,
                        )
                    }

                }
            }
        }

    }
}

/**
 * remember has no keys, so the player is built once for this call site and a later different
 * context is ignored.
 */
@Composable
fun rememberLivePlayer(context: Context): ExoPlayer {
    return remember {
        // With time not prioritised over size, buffering stops once the byte-size threshold is
        // reached even if the time target has not been met.
        val loadControl = DefaultLoadControl.Builder()
            .setPrioritizeTimeOverSizeThresholds(false).build()

        // PREFER lets extension decoders bundled with the app be chosen ahead of platform
        // decoders.
        val renderersFactory =
            DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        ExoPlayer.Builder(context)
            .setLoadControl(loadControl)
            .setRenderersFactory(renderersFactory)
            .build().apply {
                // Makes every prepare call, including those from TVPlayer and the error handler,
                // start playback once enough is buffered.
                playWhenReady = true
                addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) {
                        super.onPlayerError(error)
                        // Each error jumps to the default position of the current window and
                        // prepares again; no count of attempts is kept.
                        seekToDefaultPosition()
                        prepare()
                    }
                })
            }
    }
}

/**
 * Without RECORD_AUDIO it shows only a request prompt; with it, it keeps a Visualizer in step with
 * the player's playing state and draws the captured waveform.
 */
@Composable
fun AudioWaveformController(player: ExoPlayer) {
    val context = LocalContext.current

    // Checked only on first composition; later values come from the permission launcher result.
    var hasAudioPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context, android.Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    // Starts empty, which AudioWaveform treats as nothing to draw until the first capture arrives.
    var waveformData by remember { mutableStateOf<ByteArray>(byteArrayOf()) }

    var isPlaying by remember { mutableStateOf(player.isPlaying) }

    // 音频可视化
    var visualizer by remember { mutableStateOf<Visualizer?>(null) }

    fun initializeVisualizer() {
        try {
            // The null check keeps repeated calls from stacking instances; with no permission or
            // no playback it does nothing until onIsPlayingChanged calls it again.
            if (hasAudioPermission && player.isPlaying && visualizer == null) {
                // Bound to the player's current audio session; if construction throws, the catch
                // logs it and visualizer stays null.
                val newVisualizer = Visualizer(player.audioSessionId)
                // Index 1 of the range is the largest supported capture size, so each callback
                // carries as many samples as the device allows.
                newVisualizer.captureSize = Visualizer.getCaptureSizeRange()[1]
                newVisualizer.setDataCaptureListener(
                    object : Visualizer.OnDataCaptureListener {
                        override fun onWaveFormDataCapture(
                            visualizer: Visualizer,
                            waveform: ByteArray,
                            samplingRate: Int
                        ) {
                            // Copied so the state does not share the callback's array; each new
                            // array replaces the state and triggers a redraw.
                            waveformData = waveform.clone()
                        }

                        // FFT capture is turned off in the registration below (final argument
                        // false), so this body stays empty.
                        override fun onFftDataCapture(
                            visualizer: Visualizer,
                            fft: ByteArray,
                            samplingRate: Int
                        ) {
                        }
                    }, Visualizer.getMaxCaptureRate(), true, false
                )
                // Capture starts only after the listener and capture size are set.
                newVisualizer.enabled = true
                visualizer = newVisualizer
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasAudioPermission = granted
    }

    // Placed before the early return so it still runs when permission flips to granted; it creates
    // the visualizer only if the player is already playing.
    LaunchedEffect(hasAudioPermission) {
        if (hasAudioPermission) {
            initializeVisualizer()
        }
    }

    // Returning early skips the player listener, the cleanup effect and the waveform, so none of
    // them exist until permission is granted and this recomposes.
    if (!hasAudioPermission) {
        Box(
            modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(KColorScheme.background),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                KText(
                    text = "音频可视化效果需要录音权限来显示",
                    style = KType.bodyMedium,
                    color = Color.White,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The launcher result updates hasAudioPermission, which recomposes past this
                // branch and fires the effect above.
                KButton(
                    text = "授予权限",
                    onClick = {
                        permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
                    },
                )
            }
        }
        return
    }

    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Releasing on STATE_ENDED as on pause means the next start binds a new Visualizer to
            // whatever audio session the player then reports.
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if (playbackState == Player.STATE_ENDED) {
                    visualizer?.release()
                    visualizer = null
                }
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
                // 当播放状态改变时，重新初始化 Visualizer
                if (playing) {
                    // A fresh Visualizer is built here because pausing, below, releases the old
                    // one.
                    initializeVisualizer()
                } else {
                    visualizer?.let {
                        it.release()
                    }
                    visualizer = null
                }
            }
        }
        player.addListener(listener)
        // Only the listener is removed; the Visualizer is released by the separate effect below.
        onDispose { player.removeListener(listener) }
    }

    // Keyed on Unit, so it runs once and releases whatever Visualizer exists when this composable
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            visualizer?.release()
            visualizer = null
        }
    }

    // isPlaying only switches the drawing to a fixed magnitude; the array keeps its last captured
    // content after pause.
    AudioWaveform(
        waveformData = waveformData, isPlaying = isPlaying
    )
}

@Composable
fun AudioWaveform(
    waveformData: ByteArray, isPlaying: Boolean, modifier: Modifier = Modifier
) {
    val primaryColor = KColorScheme.primary
    val secondaryColor = KColorScheme.tertiary

    // aspectRatio comes before padding, so the square is measured first and the 16 dp inset
    // shrinks the drawing area inside it.
    Canvas(
        modifier = modifier
            .aspectRatio(1f)
            .padding(16.dp)
    ) {
        // Both helpers need at least one sample: the bar step divides by the sample count and the
        // outline reads its first point.
        if (waveformData.isEmpty()) return@Canvas

        // 绘制圆形频谱
        drawCircularBars(waveformData, isPlaying, primaryColor)
        drawCircularWave(waveformData, isPlaying, secondaryColor)
    }
}

/**
 * Draws up to 180 radial bars evenly around a circle, each centred on the base radius and
 * lengthened by its sample's distance from the midpoint.
 */
private fun DrawScope.drawCircularBars(
    waveformData: ByteArray, isPlaying: Boolean, barColor: Color
) {
    val center = Offset(size.width / 2, size.height / 2)
    // Base radius is 80% of half the shorter side; a 500 by 500 area gives 200.
    val radius = minOf(size.width, size.height) / 2 * 0.8f
    // Only the first 180 samples are used, so a 1024-byte capture gives 2-degree steps and the
    // rest is not drawn.
    val barCount = minOf(waveformData.size, 180)
    val angleStep = (2 * PI / barCount).toFloat()

    waveformData.take(barCount).forEachIndexed { index, byteValue ->
        val angle = index * angleStep
        // Samples are unsigned 8-bit centred at 128, so magnitude runs from 0 (silence) to 1.
        val magnitude =
            if (isPlaying) abs((byteValue.toInt() and 0xFF) - 128) / 128f else 0.2f // 静音状态使用固定值
        // A sample of 0xC0 gives |192 - 128| / 128 = 0.5, so with radius 200 the bar is 30 long,
        // from 185 to 215; when not playing every bar uses 0.2, giving 12.
        val barLength = radius * 0.3f * magnitude

        val startRadius = radius - barLength / 2
        val endRadius = radius + barLength / 2

        val startPoint = Offset(
            center.x + cos(angle) * startRadius, center.y + sin(angle) * startRadius
        )
        val endPoint = Offset(
            center.x + cos(angle) * endRadius, center.y + sin(angle) * endRadius
        )

        // Stroke width is 2% of the radius but at least 2 px; radius 200 gives 4.
        drawLine(
            color = barColor,
            start = startPoint,
            end = endPoint,
            strokeWidth = maxOf(radius * 0.02f, 2f),
            cap = StrokeCap.Round
        )
    }
}

/**
 * Draws a closed outline at the same angles as the bars, pushed outward from the base radius by
 * each sample's magnitude.
 */
private fun DrawScope.drawCircularWave(
    waveformData: ByteArray, isPlaying: Boolean, waveColor: Color
) {
    val center = Offset(size.width / 2, size.height / 2)
    val maxRadius = minOf(size.width, size.height) / 2 * 0.8f

    val points = mutableListOf<Offset>()
    val pointCount = minOf(waveformData.size, 180)

    for (i in 0 until pointCount) {
        val angle = (i * 2 * PI / pointCount).toFloat()
        val waveAmplitude =
            if (isPlaying) abs((waveformData[i].toInt() and 0xFF) - 128) / 128f else 0.2f // 静音状态使用固定值
        // The outline never dips inside the base radius: with maxRadius 200, magnitude 0 gives
        // 200, 0.5 gives 230 and the fixed 0.2 when not playing gives 212.
        val radius = maxRadius * (1 + waveAmplitude * 0.3f)

        val x = center.x + cos(angle) * radius
        val y = center.y + sin(angle) * radius
        points.add(Offset(x, y))
    }

    // 连接最后一个点到第一个点形成闭环
    points.add(points.first())

    // Polygon mode joins consecutive points with segments; the first point appended again above
    // closes the loop.
    drawPoints(
        points = points, pointMode = PointMode.Polygon, color = waveColor, strokeWidth = 3f
    )
}
