/*
 * Shows a media item's Douban score as a grey badge with green text and left-rounded corners, or
 * nothing when douBanScoreValid rejects the score.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.douBanScoreValid
import com.dratefen.kui.KText

@Composable
fun DoubanScoreText(mediaItem:MediaItem){
    // 显示豆瓣评分
    if(mediaItem.vod_douban_score.douBanScoreValid()){
        // Clipping comes before the background so the grey fill keeps the rounded shape, and
        // padding comes last so it insets the text inside that fill.
        KText(
            modifier = Modifier
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 8.dp))
                .background(Color(0x993D3D3D))
                .padding(horizontal = 8.dp, vertical = 4.dp)
            ,
            mediaItem.vod_douban_score,
            color = Color(0xFF00B51D)

        )
    }
}
