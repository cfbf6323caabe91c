/*
 * The app's theme: picks the light or dark PrineRenColors for a ThemeMode, provides it through
 * LocalColors and wraps the content in a MaterialTheme built from the same colours. render draws
 * the app mark.
 */
package app.ui.effects

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.size
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.screens.PanelContentLambda
import app.ui.screens.SwitchingLambda

object ThemeContent {
    /** The colours of the current theme; read with LocalColors.current. */
    val LocalColors = staticCompositionLocalOf { PrineRenColors.Light }

    /**
     * AUTO follows the system's dark setting. The flag is part of the call form and changes
     * nothing here.
     */
    @JvmStatic
    @Composable
    fun Theme(mode: ThemeMode, flag: Boolean, content: @Composable () -> Unit) {
        val dark = when (mode) {
            ThemeMode.AUTO -> isSystemInDarkTheme()
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
        val colors = if (dark) PrineRenColors.Dark else PrineRenColors.Light
        val scheme = if (dark) {
            darkColorScheme(
                primary = colors.azure, onPrimary = colors.ctaInk, secondary = colors.indigo,
                background = colors.canvas, onBackground = colors.ink, surface = colors.surface,
                onSurface = colors.ink, onSurfaceVariant = colors.muted, outline = colors.border, error = colors.vermilion,
            )
        } else {
            lightColorScheme(
                primary = colors.azure, onPrimary = colors.ctaInk, secondary = colors.indigo,
                background = colors.canvas, onBackground = colors.ink, surface = colors.surface,
                onSurface = colors.ink, onSurfaceVariant = colors.muted, outline = colors.border, error = colors.vermilion,
            )
        }
        CompositionLocalProvider(LocalColors provides colors) {
            PanelContentLambda(scheme, 8, content)()
        }
    }

    /** The app mark, scale dp square. */
    @JvmStatic
    @Composable
    fun render(scale: Float, modifier: Modifier = Modifier) {
        Canvas(modifier.size(scale.dp)) { SwitchingLambda(0, { 1f })(this) }
    }
}
