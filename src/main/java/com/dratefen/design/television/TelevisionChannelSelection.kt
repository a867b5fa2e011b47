/*
 * Waits 2.5 seconds, then treats the typed digits as a one-based position across all channel
 * groups flattened in map order, switching to that channel and closing the menu if it exists.
 */
package com.dratefen.design.television

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.dratefen.core.beans.TVChannel

import kotlinx.coroutines.delay

private suspend fun selectChannelByNumber(
    inputNumber: MutableState<String>,
    currentChannel: MutableState<TVChannel?>,
    showChannelMenu: MutableState<Boolean>,
    uiState: State<TelevisionUIState>
) {
    delay(2500)
    val state = uiState.value
    if (state is TelevisionUIState.Success) {
        val allChannels = state.tvGroup.values.flatten()
        // Input "3" gives index 2, and unparsable input falls back to index 0, the first channel.
        val index = inputNumber.value.toIntOrNull()?.minus(1) ?: 0
        if (index in allChannels.indices) {
            currentChannel.value = allChannels[index]
            showChannelMenu.value = false
        }
        // Input is cleared whether or not a channel matched, but only when the state is Success.
        inputNumber.value = ""
    }
}
