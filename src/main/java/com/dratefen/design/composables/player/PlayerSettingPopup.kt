/*
 * Shows a focusable playback-speed menu for a Media3 Player while the caller's isPopupVisible
 * state is true. The options come from a fixed label-to-speed map, and each row marks itself
 * selected when the player's current speed equals its value. Choosing a row hides the popup,
 * applies that speed to the player and increments autoHideTimer. Every focus change on a row also
 * increments that counter, so the caller sees each interaction as a change in its value. Back
 * press or a click outside clears isPopupVisible through onDismissRequest.
 */
package com.dratefen.design.composables.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.media3.common.Player

import com.dratefen.kui.KIcon
import com.dratefen.kui.KListItem
import com.dratefen.kui.KText

/**
 * 播放控制栏倍速显示
 *
 * @param isPopupVisible MutableState<Boolean> 是否可见
 * @param player Player 播放器实例
 * @param autoHideTimer MutableIntState 用于自动隐藏弹出框的计时器
 */
@Composable
fun PlayerSettingPopup(
    isPopupVisible: MutableState<Boolean>,
    player: Player,
    autoHideTimer: MutableIntState
) {
    // Setting isPopupVisible to false from any path, whether a row click or a dismiss request,
    // removes the whole Popup from composition on the next recomposition.
    if (isPopupVisible.value) {
        // 倍速数据列表
        val dataList = remember {
            // mapOf keeps insertion order, so the rows run from slowest to fastest, with the 1f
            // entry labelled 正常 in the middle.
            mapOf(
                "0.5" to .5f,
                "0.75" to .75f,
                "正常" to 1f,
                "1.25" to 1.25f,
                "1.5" to 1.5f,
                "2.0" to 2f,
                "3.0" to 3f
            )
        }
        val listKeys = remember { dataList.keys.toList() }

        val popupProperties = PopupProperties(
            focusable = true, // 是否可聚焦
            dismissOnBackPress = true, // 返回键是否关闭
            dismissOnClickOutside = true // 点击外部是否关闭
        )

        Popup(
            onDismissRequest = remember(isPopupVisible) { { isPopupVisible.value = false } },
            alignment = Alignment.CenterEnd,
            properties = popupProperties,
        ) {
            LazyColumn(
                modifier = Modifier
                    .width(200.dp)
                    .background(Color.Black.copy(alpha = 0.5f)),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                items(listKeys.size, key = null) { index ->
                    val speedKey = listKeys[index]
                    val speedValue =
                        dataList[speedKey]

                    // This is an exact float comparison, so if the player's speed was set
                    // elsewhere to a value not in the map, such as 1.1f, no row is selected and no
                    // check icon shows.
                    val isSelected = player.playbackParameters.speed == speedValue

                    KListItem(
                        modifier = Modifier.fillParentMaxWidth().onFocusChanged {
                            // Each focus move between rows counts as activity on the same counter
                            // that the click handler bumps.
                            autoHideTimer.intValue += 1
                        },
                        selected = isSelected,
                        // 设置当前项是否被选中
                        onClick = {
                            isPopupVisible.value = false
                            player.setPlaybackSpeed(speedValue!!)
                            autoHideTimer.intValue += 1
                        },
                        headlineContent = { KText(text = "$speedKey 倍速") },
                        trailingContent = {
                            if (isSelected) KIcon(Icons.Default.Check)
                        },
                    )
                }
            }
        }
    }
}
