/*
 * The computer glyph of the device card, in the call form the decompiled card uses: size, a
 * modifier or null, then the composer, its change flags and the defaults mask.
 */
package app.remote.design

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent

@Suppress("UNUSED_PARAMETER")
fun DeviceIcon(size: Float, modifier: Modifier?, composer: M.m_2, changed: Int, defaults: Int) {
    val colors = (composer as M.q_2).k(ThemeContent.LocalColors) as PrineRenColors
    I.d0_2.a(Icons.Rounded.Computer, null, (modifier ?: Modifier).size(size.dp), colors.accent, composer, 48, 0)
}
