// Stand-in for the TV Material library (androidx.tv:tv-material), which no registry here serves: only the
// members this app calls, handing on to Compose material3 and foundation.
package androidx.tv.material3

import androidx.compose.material3.surfaceColorAtElevation as m3SurfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
annotation class ExperimentalTvMaterial3Api

typealias ColorScheme = androidx.compose.material3.ColorScheme
typealias Typography = androidx.compose.material3.Typography

val LocalContentColor: ProvidableCompositionLocal<Color> = androidx.compose.material3.LocalContentColor
val LocalTextStyle: ProvidableCompositionLocal<TextStyle> = androidx.compose.material3.LocalTextStyle

@Composable
fun MaterialTheme(colorScheme: ColorScheme, typography: Typography, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)

object MaterialTheme {
    val colorScheme: ColorScheme @Composable get() = androidx.compose.material3.MaterialTheme.colorScheme
    val typography: Typography @Composable get() = androidx.compose.material3.MaterialTheme.typography
}

fun ColorScheme.surfaceColorAtElevation(elevation: Dp): Color = m3SurfaceColorAtElevation(elevation)

object ShapeDefaults {
    val ExtraSmall = androidx.compose.material3.ShapeDefaults.ExtraSmall
}
