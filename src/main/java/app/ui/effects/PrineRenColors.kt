/*
 * Immutable value type carrying a dark-mode flag and twenty-nine colours named for canvas,
 * surface, capsule, border, text, accent, dock and call-to-action roles. equals, hashCode and
 * toString each cover isDark plus every colour in constructor order. The screens also read the
 * colours under role names (accent, text, card, danger ...); those are derived from the
 * twenty-nine below. Light and Dark are the two instances the theme hands out.
 */
package app.ui.effects

import androidx.compose.ui.graphics.Color

/**
 * Thirty positional arguments, twenty-nine of them colours. The compiler cannot catch two
 * adjacent colours swapped, so callers must match the field order exactly, from canvas through
 * ctaInk.
 */
data class PrineRenColors(
    val isDark: Boolean,
    val canvas: Color,
    val canvasBottom: Color,
    val subtle: Color,
    val surface: Color,
    val elevated: Color,
    val recessed: Color,
    val capsuleBg: Color,
    val capsuleInk: Color,
    val capsuleMuted: Color,
    val capsuleBorder: Color,
    val border: Color,
    val borderStrong: Color,
    @get:JvmName("getInk") val ink: Color,
    val muted: Color,
    val azure: Color,
    val azureTop: Color,
    val azureSoft: Color,
    val indigo: Color,
    val indigoSoft: Color,
    val emerald: Color,
    val emeraldSoft: Color,
    val vermilion: Color,
    val vermilionSoft: Color,
    val amber: Color,
    val amberSoft: Color,
    val dockGlass: Color,
    val ctaStart: Color,
    val ctaEnd: Color,
    val ctaInk: Color,
) {
    // Role names read by the screens, each one of the colours above.
    val accent get() = azure
    val accentSoft get() = azureSoft
    val accentContainer get() = azureSoft
    val accentPanel get() = azureSoft
    val accentDeep get() = indigo
    val onAccent get() = ctaInk
    val primary get() = azure
    val primaryDim get() = azureSoft
    val secondary get() = indigo
    val secondaryDim get() = indigoSoft
    val onSecondary get() = ctaInk
    val tertiary get() = amber
    val tertiaryDim get() = amberSoft
    val highlight get() = azureTop
    val glow get() = azureTop
    val activeContainer get() = azureSoft
    val onActiveContainer get() = azure
    val buttonContainer get() = azure
    val buttonContent get() = ctaInk
    val background get() = canvas
    val card get() = surface
    val cardBackground get() = elevated
    val panel get() = elevated
    val chip get() = subtle
    val iconWell get() = subtle
    val field get() = recessed
    val fieldBackground get() = recessed
    val outline get() = border
    val divider get() = border
    val line get() = border
    val text get() = ink
    @get:JvmName("getTextPrimary") val textPrimary get() = ink
    val content get() = ink
    val onSurface get() = ink
    @get:JvmName("getTextSecondary") val textSecondary get() = muted
    val subtleText get() = muted
    val label get() = muted
    val danger get() = vermilion
    val dangerSoft get() = vermilionSoft
    val badge get() = vermilion
    val rose get() = vermilion
    val success get() = emerald
    val successSoft get() = emeraldSoft
    val live get() = emerald
    val liveSoft get() = emeraldSoft
    val online get() = emerald
    val warning get() = amber
    val warn get() = amber
    val warningSoft get() = amberSoft
    val cardBorder get() = border
    val accentBorder get() = azureTop
    val highlightBorder get() = azureTop
    val dangerCard get() = vermilionSoft
    val selectedFill get() = azure
    val selectedBorder get() = azureTop

    companion object {
        val Light = PrineRenColors(
            isDark = false,
            canvas = Color(0xFFF6F8FB), canvasBottom = Color(0xFFEDF1F6), subtle = Color(0xFFF1F5F9),
            surface = Color(0xFFFFFFFF), elevated = Color(0xFFE9EEF5), recessed = Color(0xFFF4F6F9),
            capsuleBg = Color(0xEB141824), capsuleInk = Color(0xFFF3F6FC), capsuleMuted = Color(0xFFB0BAC9),
            capsuleBorder = Color(0xFF2D3849), border = Color(0xFFDCE2EC), borderStrong = Color(0xFFCBD5E1),
            ink = Color(0xFF0F172A), muted = Color(0xFF64748B),
            azure = Color(0xFF2563EB), azureTop = Color(0xFF3B82F6), azureSoft = Color(0xFFDBEAFE),
            indigo = Color(0xFF4F46E5), indigoSoft = Color(0xFFE0E7FF),
            emerald = Color(0xFF0D9488), emeraldSoft = Color(0xFFCCFBF1),
            vermilion = Color(0xFFEF4444), vermilionSoft = Color(0xFFFEE2E2),
            amber = Color(0xFFB45309), amberSoft = Color(0xFFFDE68A),
            dockGlass = Color(0xE6FFFFFF), ctaStart = Color(0xFF2563EB), ctaEnd = Color(0xFF4F46E5), ctaInk = Color(0xFFFFFFFF),
        )
        val Dark = PrineRenColors(
            isDark = true,
            canvas = Color(0xFF111620), canvasBottom = Color(0xFF090C11), subtle = Color(0xFF1B2230),
            surface = Color(0xFF161B26), elevated = Color(0xFF1F2636), recessed = Color(0xFF0D1117),
            capsuleBg = Color(0xEB141824), capsuleInk = Color(0xFFF3F6FC), capsuleMuted = Color(0xFFB0BAC9),
            capsuleBorder = Color(0xFF2D3849), border = Color(0xFF242C3B), borderStrong = Color(0xFF334155),
            ink = Color(0xFFF1F5F9), muted = Color(0xFF94A3B8),
            azure = Color(0xFF60A5FA), azureTop = Color(0xFF93C5FD), azureSoft = Color(0xFF1E3A5F),
            indigo = Color(0xFF9333EA), indigoSoft = Color(0xFF2E1065),
            emerald = Color(0xFF2DD4BF), emeraldSoft = Color(0xFF134E4A),
            vermilion = Color(0xFFF87171), vermilionSoft = Color(0xFF3D1214),
            amber = Color(0xFFFBBF24), amberSoft = Color(0xE82A1D06),
            dockGlass = Color(0xF006080D), ctaStart = Color(0xFF3B82F6), ctaEnd = Color(0xFF6366F1), ctaInk = Color(0xFFFFFFFF),
        )

        /** The brand accent that the app mark glows in, whatever the theme. */
        val accent get() = Light.azure
    }
}
