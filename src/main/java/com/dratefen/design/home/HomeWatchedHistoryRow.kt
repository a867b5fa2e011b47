/*
 * Draws a header row for the watched-history section, with an icon and title on the left and a
 * dimmed hint on the right. The hint is built by putting the constant MAX_WATCHED_MEDIA_COUNT into
 * a format string resource.
 */
package com.dratefen.design.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dratefen.core.Constants.MAX_WATCHED_MEDIA_COUNT
import com.dratefen.design.R
import com.dratefen.kui.KIcon
import com.dratefen.kui.KText

@Composable
fun LazyItemScope.HomeWatchedHistoryRow() {
  Row(
    modifier = Modifier
      .padding(start = 24.dp, top = 16.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    KIcon(
      imageVector = Icons.Default.History,
      modifier = Modifier.padding(end = 8.dp),
    )
    KText(text = stringResource(R.string.home_watched_history_row_title))
    // Weight 1f takes all leftover width, which pushes the hint to the right end.
    Spacer(modifier = Modifier.weight(1f))
    // Uses the default locale to put the count into the resource's placeholder.
    val rightTip = String.format(
      stringResource(R.string.home_watched_history_row_right_tip),
      MAX_WATCHED_MEDIA_COUNT
    )
    // Alpha 0.65 makes the hint fainter than the title.
    KText(
      text = rightTip,
      modifier = Modifier.alpha(0.65f)
    )
    // The row has no end padding, so this gap holds the hint 32dp from the edge.
    Spacer(modifier = Modifier.width(32.dp))
  }
}
