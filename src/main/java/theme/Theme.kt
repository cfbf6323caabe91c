/*
 * The lobby's names for the theme: its colours are ThemeContent's PrineRenColors, its mark is
 * ThemeContent.render, and two plate finishes drawn from the light or dark Palette.
 */
package theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent
import app.ui.effects.darkPalette
import app.ui.effects.lightPalette

typealias AppColors = PrineRenColors

val LocalAppColors get() = ThemeContent.LocalColors
val LocalDingPinColors get() = ThemeContent.LocalColors

@Composable
fun AppMark(size: Dp, modifier: Modifier = Modifier) = ThemeContent.render(size.value, modifier)

/** A one-pixel engraved line across the top, at the given strength. */
fun Modifier.hairline(alpha: Float, dark: Boolean): Modifier = drawBehind {
    val palette = if (dark) darkPalette else lightPalette
    drawLine(palette.engraveDark.copy(alpha = alpha), Offset.Zero, Offset(size.width, 0f))
}

/** The plate's vertical gradient, from its top colour to its middle colour. */
fun Modifier.paperGrain(dark: Boolean): Modifier = drawBehind {
    val palette = if (dark) darkPalette else lightPalette
    drawRect(Brush.verticalGradient(listOf(palette.plateTop, palette.plateMid)))
}
