/*
 * Renders a poster card for one media item. A cropped poster image fills the card, and an overlay
 * column on top of it stacks right-aligned badges above a title-and-tags strip. Focus changes on
 * the card swap the strip's background colour through remembered state. When the card sits in the
 * home history row, a coroutine reads the item's watch history from the database on the IO
 * dispatcher, and once the result arrives a badge with the last played item name is added.
 * Clicking hands the same item back through the callback.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.isPhone
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.kui.KCard
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Top-level value computed once when the file's properties are initialised, so isPhone is
 * consulted a single time; phones get 133 by 168 dp and other devices 200 by 315 dp.
 */
val MediaCardSize = if (isPhone()) DpSize(133.dp, 168.dp) else DpSize(200.dp, 315.dp)

@Composable
fun MediaItemCard(
    mediaItem: MediaItem,
    isHomeHistoryRow: Boolean = false,
    onMediaItemClick: (MediaItem) -> Unit
) {
    // Keyed on vod_id so a card reused for a different item drops the previous item's history back
    // to null instead of showing a stale badge.
    var watchHistoryInfo by remember(mediaItem.vod_id) {
        mutableStateOf<MediaHistoryInfo?>(null)
    }
    var isFocused by remember { mutableStateOf(false) }
    // Recomputed only when focus flips; the alpha in these literals is later overridden by the
    // 0.85 copy applied on the title strip.
    val backgroundColor = remember(isFocused) {
        if (isFocused) Color(0xCC11992D) else Color(0x993D3D3D)
    }

    // Longer names get smaller styles so they fit in two lines: a 10-character name falls into the
    // second branch and uses titleMedium, while a name of 8 characters or fewer uses titleLarge
    // fixed at 18 sp.
    val vodNameStyle = if (mediaItem.vod_name.length > 12) {
        KType.titleSmall
    } else if (mediaItem.vod_name.length > 8) {
        KType.titleMedium
    } else KType.titleLarge.copy(fontSize = 18.sp)

    // Watch history is only loaded for cards in the home history row
    LaunchedEffect(isHomeHistoryRow, mediaItem) {
        // For other rows the state stays null, so the history badge never appears; the effect
        // restarts, cancelling any pending lookup, whenever the flag or the item changes.
        if (isHomeHistoryRow) {
            // The database read runs off the main thread; the assignment happens after withContext
            // returns, back on the effect's dispatcher, and the state change triggers
            // recomposition.
            watchHistoryInfo = withContext(Dispatchers.IO) {
                AppDatabase.getMediaHistoryInfo(mediaItem.vod_id)
            }
        }
    }
    // Width is fixed and height follows from the aspect ratio, e.g. on phones 133/168 ≈ 0.79, so
    // the card keeps its proportions; the focus callback feeds isFocused, which drives
    // backgroundColor.
    KCard(
        modifier = Modifier.width(MediaCardSize.width)
            .aspectRatio(MediaCardSize.width / MediaCardSize.height)
            .onFocusChanged { isFocused = it.isFocused },
        onClick = {
            onMediaItemClick(mediaItem)
        }
    ) {
        // Box children are stacked in order, so the image is drawn first and the overlay column
        // over it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = mediaItem.vod_pic,
                contentDescription = mediaItem.vod_name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            Column(
                modifier = Modifier.padding(top = 16.dp)
            ) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    DoubanScoreText(mediaItem)
                }
                // The remark badge, spacer included, is skipped when there is no remark; the
                // replace call shortens one fixed phrase inside the remark text.
                if (mediaItem.vod_remarks.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // Only the start corners are rounded so the badge looks attached to the
                        // card's right edge.
                        KText(
                            modifier = Modifier.clip(
                                RoundedCornerShape(
                                    topStart = 8.dp,
                                    bottomStart = 8.dp
                                )
                            )
                                .background(Color(0x993D3D3D))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            text = mediaItem.vod_remarks.replace("更新至", "更至"),
                            textAlign = TextAlign.Start,
                            maxLines = 1,
                            color = Color.White,
                            style = KType.bodyMedium
                        )
                    }
                }
                // Shown only when history was loaded and holds a non-empty play item name; a null
                // at any step of the chain skips the badge. The name is displayed after a fixed
                // prefix.
                watchHistoryInfo?.playItemName?.takeIf { it.isNotEmpty() }?.let {
                    Spacer(modifier = Modifier.height(8.dp))
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        KText(
                            modifier = Modifier.clip(
                                RoundedCornerShape(
                                    topStart = 8.dp,
                                    bottomStart = 8.dp
                                )
                            )
                                .background(Color(0x993D3D3D))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            text = "播至$it",
                            textAlign = TextAlign.Start,
                            maxLines = 1,
                            color = Color.White,
                            style = KType.bodyMedium
                        )
                    }
                }

                // Takes whatever height the column leaves over, placing the title strip after the
                // badges.
                Spacer(modifier = Modifier.weight(1f))

                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(backgroundColor.copy(alpha = 0.85f)),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    KText(
                        modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 4.dp, vertical = 8.dp),
                        text = mediaItem.vod_name,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                        style = vodNameStyle
                    )

                    // Remembered without a key, so one colour value is kept for the card's
                    // lifetime.
                    val tagsBackgroundColor = remember { Color(0x888B668B) }
                    // Year, genres and area, shown as at most four tags
                    val genres = run {
                        val list = arrayListOf<String>()
                        list.add(mediaItem.vod_year)
                        list.addAll(mediaItem.vod_class.split(","))
                        list.add(mediaItem.vod_area)
                        // Blank entries are dropped before take(4) counts, e.g. year "2020", class
                        // "A,,B" and area "" give "2020", "A", "", "B", "" and end as "2020", "A",
                        // "B". The trim only decides filtering; kept values are not trimmed. The
                        // list is rebuilt on every recomposition.
                        list.filter { it.trim().isNotEmpty() }.take(4)
                    }
                    // The whole tag row, padding included, is omitted when the year, every class
                    // entry and the area are all blank.
                    if (genres.isNotEmpty()) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 4.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            // SpaceAround spreads the one to four tags evenly across the strip
                            // width.
                            genres.forEach { genre ->
                                KText(
                                    modifier = Modifier.clip(RoundedCornerShape(4.dp))
                                        .background(tagsBackgroundColor)
                                        .padding(horizontal = 4.dp, vertical = 2.dp),
                                    text = genre,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1,
                                    color = Color.White,
                                    style = KType.bodyMedium
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
