package com.dratefen.design.composables.player

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.VideoSize
import coil.compose.AsyncImage
import com.dratefen.core.beans.CurrentPlayItem
import com.dratefen.core.beans.NameUrl
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.http.M3U8Parser
import com.dratefen.klibs.loge
import com.dratefen.player.rememberExoPlayer
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The detail screen's player: the video surface with the poster over it until playback starts, and
 * the controller over both, shown by a tap. Each new play item is set on the player and played; an
 * m3u8 playlist goes through M3U8Parser's ad rules first; the player reads media through MediaCache.
 * onPlayItemChange takes the item the controller's episode strip picks.
 */
@Composable
fun KPlayer(
    videoName: String,
    videoImg: String,
    onPlay: () -> Unit,
    isFullScreen: MutableState<Boolean>,
    isLandscapeVideo: MutableState<Boolean>,
    isControllerVisible: MutableState<Boolean>,
    videoContainerSize: MutableState<IntSize>,
    currentPlayItemFlow: State<CurrentPlayItem?>,
    playMap: HashMap<String, ArrayList<NameUrl>>?,
    onPlayItemChange: (CurrentPlayItem) -> Unit,
) {
    val context = LocalContext.current
    val player = rememberExoPlayer()
    val isPlaying = remember { mutableStateOf(false) }
    val videoSize = remember { mutableStateOf(VideoSize.UNKNOWN) }
    var hasPlayed by rememberSaveable { mutableStateOf(false) }

    DisposableEffect(player) {
        val listener = IsPlayingListener(player, isPlaying)
        player.addListener(listener)
        ListenerDisposer(player, listener)
    }
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    LaunchedEffect(isPlaying.value) {
        if (isPlaying.value) hasPlayed = true
    }
    LaunchedEffect(videoSize.value) {
        val size = videoSize.value
        if (size.width > 0 && size.height > 0) isLandscapeVideo.value = size.width >= size.height
    }

    val playItem = currentPlayItemFlow.value
    LaunchedEffect(playItem) {
        if (playItem == null) return@LaunchedEffect
        val mediaItem = withContext(Dispatchers.IO) { playableMediaItem(context, playItem.playItem.url) }
        // The player is used on the main thread only.
        withContext(Dispatchers.Main) {
            player.setMediaItem(mediaItem)
            player.prepare()
            player.play()
            onPlay()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(remember { MutableInteractionSource() }, null) {
                isControllerVisible.value = !isControllerVisible.value
            },
        contentAlignment = Alignment.Center
    ) {
        SimplePlayerSurface(player, videoContainerSize, videoSize)
        if (!hasPlayed) {
            AsyncImage(
                model = videoImg,
                contentDescription = videoName,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        if (isControllerVisible.value) {
            PlayerController(
                mediaName = videoName,
                isFullScreen = isFullScreen,
                player = player,
                currentPlayItem = currentPlayItemFlow,
                map = playMap,
                onMediaItemClick = onPlayItemChange,
                isControllerVisible = isControllerVisible,
            )
        }
    }
}

/**
 * The item the player is given for [url]: an m3u8 playlist is fetched, rebuilt without its ads
 * (segment paths made absolute) and played from a file; other media, or a playlist that cannot be
 * fetched, play from the URL itself. The media id keeps the URL.
 */
private suspend fun playableMediaItem(context: Context, url: String): MediaItem {
    val builder = MediaItem.Builder().setMediaId(url).setUri(url)
    if (!url.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) return builder.build()
    return try {
        val playlist = M3U8Parser.rebuildM3u8(KtorClient.getResponse<String>(url))
        val absolute = playlist.lines().joinToString("\n") { line ->
            if (line.isBlank() || line.startsWith("#")) line else URL(URL(url), line.trim()).toString()
        }
        val file = File(context.cacheDir, "m3u8/${url.hashCode()}.m3u8")
        file.parentFile?.mkdirs()
        file.writeText(absolute)
        builder.setUri(Uri.fromFile(file)).setMimeType(MimeTypes.APPLICATION_M3U8).build()
    } catch (e: Exception) {
        loge("m3u8 rebuild failed for $url: ${e.message}")
        builder.build()
    }
}
