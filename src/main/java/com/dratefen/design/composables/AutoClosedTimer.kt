/*
 * Runs a delayed hide callback that restarts whenever the caller changes the value in
 * autoHideTimer, so each change pushes the deadline back by duration milliseconds.
 */
package com.dratefen.design.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.media3.common.Player
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AutoClosedTimer(autoHideTimer:MutableIntState, player:Player,duration:Long,onFinish: () -> Unit){
    val autoHideJob = remember { mutableStateOf<Job?>(null) }
    // Keyed on the counter value, so any change restarts this effect and the wait.
    LaunchedEffect(autoHideTimer.intValue) {
        autoHideJob.value?.cancel()
        autoHideJob.value = launch {
            delay(duration)
            // 判断播放状态 播放or缓冲 就自动隐藏
            if (player.isPlaying or player.isLoading) {
                onFinish()
            } else {
                autoHideJob.value?.cancel()
            }
        }
    }

}
