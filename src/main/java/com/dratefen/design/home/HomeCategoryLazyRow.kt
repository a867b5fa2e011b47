/*
 * Shows a horizontally scrolling row of 16:9 cards, one per category, each with a random two-color
 * sweep gradient behind the centered type_name text. Tapping a card passes its Category to
 * onItemClick. isTelevision() sets the gap and card width: 2.dp and 240.dp on television,
 * otherwise 16.dp and 220.dp.
 */
package com.dratefen.design.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dratefen.klibs.isTelevision
import com.dratefen.klibs.database.Category
import com.dratefen.kui.KCard
import com.dratefen.kui.KText
import com.dratefen.kui.theme.KType

import kotlin.random.Random

// 分类 部分
@Composable
fun HomeCategoryLazyRow(
    modifier: Modifier = Modifier,
    categoryList: List<Category>,
    onItemClick: (Category) -> Unit
) {
    //每个item之间的间距
    val spacing = remember { if (isTelevision()) 2.dp else 16.dp }
    //每个item的宽度
    val cardWidth = remember { if (isTelevision()) 240.dp else 220.dp }
    // The 16.dp content padding insets the first and last cards from the row edges, while spacedBy
    // puts the gap only between cards, so five cards get four gaps.
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // Keys are list positions, not category identities, so after a reorder or insertion the
        // remembered colors stay with the slot rather than following the category.
        itemsIndexed(categoryList, key = { index, _ -> index }) { index, category ->
            KCard(
                modifier = Modifier
                    .width(cardWidth)
                    .aspectRatio(16f / 9f),
                onClick = {
                    onItemClick(category)
                },
            ) {
                // Each channel falls in [0, 0.5) at half alpha, keeping the background dark and
                // translucent; remember holds it across recompositions, but a card that scrolls
                // out of composition and back gets new colors.
                val color1 = remember {
                    Color(
                        red = Random.nextFloat() * 0.5f,
                        green = Random.nextFloat() * 0.5f,
                        blue = Random.nextFloat() * 0.5f,
                        alpha = 0.5f,
                    )
                }
                // Drawn independently of color1; the sweep runs from color1 to color2 around the
                // center, leaving a hard seam where they meet.
                val color2 = remember {
                    Color(
                        red = Random.nextFloat() * 0.5f,
                        green = Random.nextFloat() * 0.5f,
                        blue = Random.nextFloat() * 0.5f,
                        alpha = 0.5f,
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.sweepGradient(
                                listOf(color1, color2)
                            )
                        )
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Centered inside the 16.dp inner padding.
                    KText(
                        text = category.type_name,
                        style = KType.displaySmall,
                    )
                }
            }
        }
    }
}
