/*
 * Hands out one FocusRequester per key, created on first request and reused until clearFocus
 * empties the map. pausePlayBtnRequestFocus and timeBarRequestFocus only record which requester
 * should get focus. requestFocus then acts on that choice, so a target must be chosen first and
 * its requester attached to a composable by then.
 */
package com.dratefen.design.detail

import androidx.compose.ui.focus.FocusRequester

object DetailFocusHelper {
    const val Focus_Pause_Play = "pause_play"
    const val Focus_Timebar = "timebar"
    private val focusMap: HashMap<String, FocusRequester> = HashMap()

    private fun getFocusRequester(key: String): FocusRequester {
        if (!focusMap.containsKey(key)) {
            focusMap[key] = FocusRequester()
        }
        return focusMap[key]!!
    }

    fun getPausePlayBtnFocusRequester(): FocusRequester {
        return getFocusRequester(Focus_Pause_Play)
    }

    fun getTimeBarFocusRequester(): FocusRequester {
        return getFocusRequester(Focus_Timebar)
    }


    fun clearFocus() {
        // Also drops the pending target, so requestFocus does nothing until a new one is chosen.
        firstFocusRequester = null
        focusMap.clear()
    }

    private var firstFocusRequester: FocusRequester? = null

    fun pausePlayBtnRequestFocus() {
        firstFocusRequester = getPausePlayBtnFocusRequester()
    }

    fun timeBarRequestFocus() {
        firstFocusRequester = getTimeBarFocusRequester()
    }

    fun requestFocus() {
        try {
            // Any exception is printed and swallowed, so a failed request does not crash the
            // screen.
            firstFocusRequester?.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
