/*
 * Draws a clickable TV settings card: a label over a dimmer value line, both anchored to the
 * card's bottom-left, on a surface that grows 10% when focused. The value turns primary-colored
 * only while app-wide private mode is on and the value contains the localized private-mode word.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.ShapeDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.tv.material3.surfaceColorAtElevation
import com.dratefen.design.R
import com.dratefen.core.AppCache
import com.dratefen.kui.theme.KColorScheme
import com.dratefen.kui.theme.KType

@Composable
fun TVSettingSelectionCard(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    onClick: () -> Unit,
) {
    // The context is needed only to resolve the private-mode string for the substring check below.
    val context = LocalContext.current
    // Keying on title makes a title change recreate the surface instead of reusing it, so anything
    // remembered inside it starts fresh.
    key(title) {
        // Padding comes before fillMaxWidth and aspectRatio, so the 2:1 ratio applies to the width
        // left after 16dp each side; for example, 432dp available gives a 400dp by 200dp surface.
        Surface(
            onClick = onClick,
            modifier = modifier
                .padding(16.dp)
                .fillMaxWidth()
                .aspectRatio(2f),
            shape = ClickableSurfaceDefaults.shape(shape = ShapeDefaults.ExtraSmall),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(
                    elevation = 4.dp
                ),
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                //Name
                Text(
                    text = title,
                    style = KType.bodyLarge
                )
                // A Spacer with only vertical padding takes 4dp of height between the two texts.
                Spacer(modifier = Modifier.padding(vertical = 2.dp))
                //Value
                key(value) {
                    // In private mode, a value marked as private is highlighted
                    if (AppCache.isPrivateMode && value.contains(context.getString(R.string.settings_private_mode_private))) {
                        // This is a substring match against the current locale's string, so any
                        // value that merely contains that word is highlighted too.
                        Text(
                            text = value,
                            modifier = Modifier.alpha(0.75f),
                            color = KColorScheme.primary,
                            style = KType.labelMedium,
                        )
                    } else {
                        Text(
                            text = value,
                            modifier = Modifier.alpha(0.75f),
                            style = KType.labelMedium,
                        )
                    }
                }
            }
        }
    }
}
