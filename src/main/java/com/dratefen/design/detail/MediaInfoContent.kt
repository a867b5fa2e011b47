/*
 * Renders a media item's detail panel as one column: a focusable title whose colour and underline
 * follow focus, then rows of metadata, then a plain-text synopsis. A row is shown only when at
 * least one of its fields is non-empty. Each entry is drawn through MediaDetailInfoItem, which
 * skips empty values, so a row can show fewer entries than it lists. The two remembered state
 * values are written only by the title's focus callback and are read back when the title
 * recomposes.
 */
package com.dratefen.design.detail

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.douBanScoreValid
import com.dratefen.design.composables.DoubanScoreText
import com.dratefen.kui.KLongDescText
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

@Composable
fun MediaInfoContent(item: MediaItem) {
    var color by remember { mutableStateOf(Color.White) }
    var decoration by remember { mutableStateOf(TextDecoration.None) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        // The title is highlighted while it holds focus
        KText(Modifier
            .onFocusChanged { onFocus ->
                if (onFocus.isFocused) {
                    // This branch runs because onFocusChanged sits before focusable() in the
                    // modifier chain, so it observes that focus target's state.
                    color = Color.Yellow
                    decoration=TextDecoration.Underline
                } else {
                    color = Color.White
                    decoration=TextDecoration.None
                }
            }
            .focusable(), item.vod_name, color = color, decoration = decoration
            , style =KType.headlineSmall
        )
        MediaDetailInfoItem("别名", item.vod_sub)
        if (item.vod_time.isNotEmpty() || item.vod_remarks.isNotEmpty()){
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // split(" ")[0] keeps the text before the first space, so "a b" becomes "a". An
                // empty vod_time splits to a single empty string, so index 0 always exists and the
                // entry is then skipped as empty.
                MediaDetailInfoItem("更于", item.vod_time.split(" ")[0], maxLines = 1)
                MediaDetailInfoItem(null, item.vod_remarks, maxLines = 1, color = Color(0xFFEEEE00))
            }
        }
        // A valid score or a non-empty publish date is enough to open the row. DoubanScoreText
        // receives the whole item rather than only the score.
        if (item.vod_douban_score.douBanScoreValid() || item.vod_pubdate.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                DoubanScoreText(item)
                MediaDetailInfoItem("上映", item.vod_pubdate)
            }
        }
        if (item.vod_area.isNotEmpty() || item.vod_lang.isNotEmpty() || item.vod_class.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                MediaDetailInfoItem(null, item.vod_area, maxLines = 1)
                MediaDetailInfoItem(null, item.vod_lang, maxLines = 1)
                MediaDetailInfoItem(null, item.vod_class, maxLines = 1)
            }
        }
        if (item.vod_director.isNotEmpty() || item.vod_writer.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                MediaDetailInfoItem("导演", item.vod_director, maxLines = 1)
                MediaDetailInfoItem("编剧", item.vod_writer, maxLines = 1)
            }
        }
        MediaDetailInfoItem("演员", item.vod_actor)
        if (item.vod_content.isNotEmpty()) {
            // fromHtml parses vod_content as HTML, and .text keeps only its characters, so markup
            // and styling are dropped before the prefix is added.
            KLongDescText(
                "简介："+AnnotatedString.fromHtml(item.vod_content).text,
                Modifier
            )
        }
    }
}

/**
 * With the default maxLines of Int.MAX_VALUE, an entry's text has no line limit.
 */
@Composable
private fun MediaDetailInfoItem(
    label: String? = null,
    value: String? = null,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    color: Color = Color.Unspecified
) {
    // A non-empty label is joined to the value with a full-width colon, so label "导演" and value
    // "X" give "导演：X". A null or empty label shows the value alone.
    if (!value.isNullOrEmpty()) KText(text = if (!label.isNullOrEmpty()) "$label：$value" else value, textAlign = textAlign, maxLines = maxLines, color = color)
}
