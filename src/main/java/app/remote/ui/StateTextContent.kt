/*
 * Draws one of four small state visuals chosen by kind: 0 is the empty-list message block, 1 a
 * single icon, 2 one line of placeholder text, and any other value a close icon. In every branch,
 * searching switches the text key, the icon or the tint.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.tr
import app.ui.effects.PrineRenColors
import app.ui.effects.Palette

/**
 * palette is untyped. Kinds 0 to 2 cast it to PrineRenColors and every other kind casts it to
 * Palette, so a mismatched object throws ClassCastException when that branch runs.
 */
class StateTextContent(
    val kind: Int,
    val palette: Any,
    val searching: Boolean,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Column(
                    Modifier.padding(horizontal = 18.dp, vertical = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // While searching, the title uses home.empty_search and the subtitle below is
                    // left out. Otherwise both empty-pins strings are shown.
                    val title = if (!searching) tr("home.empty_pins_title") else tr("home.empty_search")
                    val colors = palette as PrineRenColors
                    Text(
                        title,
                        color = colors.ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W700,
                    )
                    if (!searching) {
                        Text(
                            tr("home.empty_pins_sub"),
                            color = colors.muted,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                        )
                    }
                }
            }

            1 -> {
                Icon(
                    if (searching) U1.a_2.F() else p0.c_2.t(),
                    contentDescription = null,
                    tint = (palette as PrineRenColors).muted,
                )
            }

            2 -> {
                // The key is chosen before translation: searching selects
                // connection.tailscale_address, otherwise lobby.otp_placeholder. Both are drawn in
                // the muted color.
                Text(
                    tr(if (searching) "connection.tailscale_address" else "lobby.otp_placeholder"),
                    color = (palette as PrineRenColors).muted,
                    fontSize = 13.sp,
                )
            }

            else -> {
                val icon = a.a_2.o()
                val description = tr("btn.close")
                val colors = palette as Palette
                // Unlike the kind 1 icon, this one carries a translated content description. Its
                // tint is label when not searching and secondary while searching.
                Icon(
                    icon,
                    description,
                    tint = if (!searching) colors.label else colors.secondary,
                )
            }
        }
    }
}
