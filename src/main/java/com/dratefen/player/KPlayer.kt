/*
 * Builds a configured ExoPlayer once per composition and keeps it across recompositions through
 * remember with no keys. Renderers prefer extension decoders and can fall back to other decoders;
 * the track selector enables audio offload. Media flows from DefaultDataSource, with HTTP
 * timeouts, through a CacheDataSource into DefaultMediaSourceFactory, which parses it with the
 * tuned extractors factory.
 */
package com.dratefen.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import com.dratefen.design.composables.player.MediaCache

@Composable
fun rememberExoPlayer(): ExoPlayer {

    val context = LocalContext.current
    return remember {


        val exoPlayerBuilder = ExoPlayer.Builder(context).apply {

            val renderersFactory = DefaultRenderersFactory(context)

            // If a decoder fails to initialise, playback tries the next available decoder instead
            // of failing at once.
            renderersFactory.setEnableDecoderFallback(true)
            // PREFER places extension renderers ahead of the platform ones when both can handle a
            // format.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

            setRenderersFactory(renderersFactory)

            setTrackSelector(
                DefaultTrackSelector(context).apply {
                    // buildUponParameters starts from the selector's current parameters, so only
                    // the offload preference changes.
                    parameters = buildUponParameters().setAudioOffloadPreferences(
                        TrackSelectionParameters.AudioOffloadPreferences.Builder()
                            .setAudioOffloadMode(
                                TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_ENABLED
                            )
                            .build()
                    ).build()
                }
            )

            // Sets how many bytes the TS extractor scans when searching for timestamps.
            val extractorsFactory = DefaultExtractorsFactory().setTsExtractorTimestampSearchBytes(
                338400
            )


            val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {

                // A connection must open within 6 s, and each read may wait up to 30 s.
                setConnectTimeoutMs(6000)
                setReadTimeoutMs(30000)
            }
            // Media is read through the app's MediaCache.
            val dataSourceFactory = CacheDataSource.Factory().setCache(MediaCache.getCache(context))
                .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context, httpDataSourceFactory))


            setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory))


            extractorsFactory.setConstantBitrateSeekingEnabled(true)
            extractorsFactory.setConstantBitrateSeekingAlwaysEnabled(true)

        }
        exoPlayerBuilder.build()
    }
}
