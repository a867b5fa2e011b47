/*
 * Locks the phone's screen orientation to follow full-screen state and video shape: a Compose
 * effect runs again whenever either value changes, requesting landscape only for full-screen
 * landscape video and portrait otherwise, while television devices are left untouched.
 */
package com.dratefen.design.detail

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.dratefen.klibs.isTelevision

// 只在手机端根据全屏状态和视频方向切换屏幕方向（全屏横屏视频为横屏，否则为竖屏）。
@Composable
fun PhoneScreenOrientationSwitch(
    isLandscapeVideo: MutableState<Boolean>,
    isFullScreen: Boolean
) {
    val context = LocalContext.current
    LaunchedEffect(key1 = isFullScreen, key2 = isLandscapeVideo.value) {
        if (!isTelevision()) {
            // If the context is not an Activity, activity is null and no orientation is requested.
            val activity = (context as? Activity)
            if(isFullScreen && isLandscapeVideo.value){
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }else{
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
