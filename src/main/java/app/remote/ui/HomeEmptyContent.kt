/*
 * Renders one of two layouts chosen by kind: a centered column with an icon, a heading and, when
 * watchMode is false, a hint line and a pill-shaped action, or a compact icon button. Both layouts
 * call the same onClick, and watchMode is passed on to choose the icon, the heading key and the
 * nested button content.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.main.searchIcon
import app.ui.main.visibilityOffIcon
import app.ui.slots.ComposableSlot
import ren.onekb.openuu.tr

/**
 * Only kind 0 gets the column; every other value, negatives included, falls through to the icon
 * button, so an unexpected kind still gives a working control.
 */
internal class HomeEmptyContent(
    private val kind: Int,
    private val onClick: () -> Unit,
    private val watchMode: Boolean,
    private val colors: PrineRenColors,
) : ComposableSlot {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // watchMode picks the icon and the heading together: true gives searchIcon with
                // key home.empty_search, false gives visibilityOffIcon with key
                // home.empty_watch_title. A null description marks the icon as decorative for
                // accessibility.
                Icon(if (watchMode) searchIcon() else visibilityOffIcon(), null, Modifier.size(30.dp), tint = colors.muted)
                Text(
                    text = if (watchMode) tr("home.empty_search") else tr("home.empty_watch_title"),
                    color = colors.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
                // The call to action is only offered while nothing is being watched.
                if (!watchMode) {
                    Text(tr("home.empty_watch_sub"), color = colors.muted, fontSize = 12.5.sp, lineHeight = 18.sp)
                    // The column also puts 8.dp between every child, so the action sits 8 + 4 + 8
                    // = 20.dp below the hint text.
                    Spacer(Modifier.height(4.dp))
                    // A 999.dp radius is larger than the surface, so the corners are reduced to
                    // fit and the ends come out fully round.
                    Surface(
                        onClick = onClick, content = ContentSlots.emptyWatchAction,
                        shape = RoundedCornerShape(999.dp), color = colors.azureSoft, contentColor = colors.azure,
                    )
                }
            }
            else -> IconButton(onClick = onClick) {
                // The nested content gets kind 1 and the same watchMode, so it can change with the
                // mode like the column does.
                HomeIconButtonContent(1, colors, watchMode).invoke()
            }
        }
    }
}

/** The compact empty state's icon button content: StateTextContent, whose kind 1 is the search or watch icon. */
internal typealias HomeIconButtonContent = StateTextContent
