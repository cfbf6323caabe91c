/*
 * Builds a pin card from a summary and an alert group in three stacked parts: a header row, a
 * clickable alert body, and a footer row below a thin divider. onCardClick is wired to both the
 * body and the footer's left link, onSeeAllClick only to the header pill, and onMarkReadClick only
 * to the footer's right link. alerts.count, text, lines and hiddenCount decide which pieces
 * appear, so an empty group leaves a header and footer only.
 */
package app.remote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import androidx.compose.runtime.currentComposer
import ren.onekb.openuu.tr

internal class PinCardContent2(
    private val onCardClick: () -> Unit,
    private val colors: PrineRenColors,
    private val summary: CompanionPinSummary,
    private val fallbackIconBase64: String,
    private val title: String,
    private val onSeeAllClick: () -> Unit,
    private val subtitle: String,
    private val alerts: PinAlertGroup,
    private val indicatorColor: Color,
    private val accentColor: Color,
    private val hasUnread: Boolean,
    private val onMarkReadClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank icon from the summary falls back to the shared one.
                appAvatar(summary.iconBase64?.takeIf { it.isNotBlank() } ?: fallbackIconBase64, title, 28f, currentComposer as M.m_2, 0)
                // weight(1f) gives this column all the width left between the 28.dp avatar and the
                // see-all pill, so a long title shrinks here and does not push the pill away.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight with fill = false lets the title take only the width it needs, up
                        // to what is left. The badge then sits right after short titles, and
                        // longer titles are cut off with an ellipsis before the badge.
                        Text(
                            title, Modifier.weight(1f, fill = false), color = colors.ink, fontSize = 14.5.sp,
                            fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1,
                        )
                        // The badge appears only for two or more alerts. For example, a count of 3
                        // shows it, and a count of 1 hides it.
                        if (alerts.count > 1) {
                            Surface(shape = RoundedCornerShape(999.dp), color = indicatorColor) {
                                PinBadgeContent(2, accentColor, alerts).invoke()
                            }
                        }
                    }
                    // Both the empty check here and the one on alerts.text skip the Text entirely,
                    // so no blank row takes up spacing.
                    if (subtitle.isNotEmpty()) {
                        Text(subtitle, color = colors.muted, fontSize = 11.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
                Surface(
                    onClick = onSeeAllClick, content = ContentSlots.seeAllAction,
                    shape = RoundedCornerShape(999.dp), color = colors.azureSoft, contentColor = colors.azure,
                )
            }
            // clip comes before clickable so the press ripple is kept inside the 8.dp rounded
            // corners.
            Column(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable(onClick = onCardClick),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (alerts.text.isNotEmpty()) {
                    Text(
                        alerts.text, color = colors.ink, fontSize = 14.5.sp, lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 2,
                    )
                }
                if (alerts.lines.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each line gets a 2-by-12 dp bar in the subtle color as a leading marker
                        // and is limited to one ellipsized line. All lines in alerts.lines are
                        // shown, and hiddenCount reports any others.
                        for (line in alerts.lines) {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.width(2.dp).height(12.dp).background(colors.subtle, RoundedCornerShape(1.dp)))
                                Text(line, color = colors.muted, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            }
                        }
                    }
                }
                // The hint is passed hiddenCount as an argument, so 0 shows nothing and, for
                // example, 4 appears only inside this muted line.
                if (alerts.hiddenCount > 0) {
                    Text(tr("home.more_alerts_hint", alerts.hiddenCount), color = colors.muted, fontSize = 11.sp)
                }
            }
            // The border color is copied at 80 % alpha, so the divider is lighter than other
            // border uses.
            HorizontalDivider(thickness = 0.6.dp, color = colors.border.copy(alpha = 0.8f))
            // With SpaceBetween, the two links go to opposite edges. When hasUnread is false, only
            // one child remains and it stays at the start.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label follows the badge rule: count 3 gives home.view_all_alerts with 3, and
                // count 1 or 0 gives workspace.evidence. padding comes after clickable, so the
                // tappable area also includes 4.dp above and below the text.
                Text(
                    if (alerts.count > 1) tr("home.view_all_alerts", alerts.count) else tr("workspace.evidence"),
                    Modifier.clickable(onClick = onCardClick).padding(vertical = 4.dp),
                    color = colors.azure, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
                )
                if (hasUnread) {
                    // This reuses the same clickable-then-padding order as the left link, so both
                    // footer targets are the same height.
                    Text(
                        tr("detail.mark_read"),
                        Modifier.clickable(onClick = onMarkReadClick).padding(vertical = 4.dp),
                        color = colors.muted, fontSize = 12.5.sp, fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
