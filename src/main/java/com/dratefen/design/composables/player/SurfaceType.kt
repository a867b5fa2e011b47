/*
 * Declares a source-only marker annotation and two integer constants for SurfaceView and
 * TextureView output, plus a helper that fits a video into a container while keeping its aspect
 * ratio. The helper compares the video's width/height ratio with the container's, keeps whichever
 * container dimension is the limiting one, and scales the other dimension to match.
 */
package com.dratefen.design.composables.player

import androidx.compose.ui.unit.IntSize

/**
 * Types for surface views that can be used as output for video rendering.
 */
@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class SurfaceType

/**
 * A [android.view.SurfaceView].
 */
const val SURFACE_TYPE_SURFACE_VIEW: Int = 1

/**
 * A [android.view.TextureView].
 */
const val SURFACE_TYPE_TEXTURE_VIEW: Int = 2

/**
 * 计算视频在容器中的显示尺寸
 * @param containerWidth 父容器的宽度
 * @param containerHeight 父容器的高度
 * @param videoWidth 视频宽度
 * @param videoHeight 视频高度
 * @return IntSize
 */
fun videoSizeToSurfaceSize(
    containerWidth: Int,
    containerHeight: Int,
    videoWidth: Int,
    videoHeight: Int
): IntSize {
    // Guards the divisions below, so a zero or negative height in either input yields
    // IntSize.Zero.
    if (videoHeight <= 0 || containerHeight <= 0) {
        return IntSize.Zero
    }

    return when {
        // 如果是横屏视频
        videoWidth >= videoHeight -> {
            //视频宽高比例
            val videoProportion = (videoWidth.toFloat()) / (videoHeight.toFloat())
            val screenProportion = (containerWidth.toFloat()) / (containerHeight.toFloat())
            // For example, a 1600x900 video (ratio 1.78) in a 1000x1000 container is wider than
            // the container, so the width stays 1000 and the height becomes 1000/1.78 = 562.
            if (videoProportion > screenProportion) {
                val videoScaleHeight = containerWidth.toFloat() / videoProportion
                IntSize(containerWidth, videoScaleHeight.toInt())
            } else {
                val videoScaleWidth = containerHeight * videoProportion
                IntSize(videoScaleWidth.toInt(), containerHeight)
            }
        }
        // 如果是竖屏视频
        else -> {
            //视频宽高比例
            val videoProportion = (videoWidth.toFloat()) / (videoHeight.toFloat())
            val screenProportion = (containerWidth.toFloat()) / (containerHeight.toFloat())
            // For example, a 720x1280 video (ratio 0.5625) in a 1920x1080 container (ratio 1.78)
            // fills the height, giving a width of 1080*0.5625 = 607.5, which toInt truncates to
            // 607.
            if (videoProportion > screenProportion) {
                val videoScaleHeight = containerWidth.toFloat() / videoProportion
                IntSize(containerWidth, videoScaleHeight.toInt())
            } else {
                val videoScaleWidth = containerHeight * videoProportion
                IntSize(videoScaleWidth.toInt(), containerHeight)
            }
        }
    }
}
