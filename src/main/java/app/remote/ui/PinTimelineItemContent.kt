/*
 * Draws one entry of a pin's watch timeline as a card: a header with a colored dot, a title and a
 * time, the selectable summary, an optional image preview, a collapsible evidence block and a row
 * of actions. All data and callbacks come in through the constructor. The only state it changes is
 * the caller-owned evidence flag, so a toggle survives recomposition. Clicks go back to the caller
 * through onImageClick, onSummaryClick, onPrimaryClick and onSecondaryClick. The selected and
 * expanded flags decide both the left stripe and which secondary button is shown.
 */
package app.remote.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import imaging.rememberImageBitmap as rememberTimelineImage
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.tr

class PinTimelineItemContent(
    private val selected: Boolean,
    private val expanded: Boolean,
    private val highlighted: Boolean,
    private val colors: PrineRenColors,
    private val item: PrineRenWatchTimelineItem,
    private val imageUrl: String?,
    private val onImageClick: (String) -> Unit,
    private val evidenceExpandedState: MutableState<Boolean>,
    private val backgroundColor: Color,
    private val title: String,
    private val onSummaryClick: (PrineRenWatchTimelineItem) -> Unit,
    private val showPrimaryAction: Boolean,
    private val onPrimaryClick: () -> Unit,
    private val onSecondaryClick: () -> Unit,
    private val pin: CompanionPinSummary
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // IntrinsicSize.Min makes the row as tall as its content, which lets the stripe's
        // fillMaxHeight match the column's height instead of filling all available space.
        Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
            // The stripe appears when either flag is set, and it uses the highlight color instead
            // of the accent when highlighted is also true.
            if (selected || expanded) {
                // Marker stripe along the left edge
                Box(
                    Modifier
                        .width(3.dp)
                        .fillMaxHeight()
                        .background(if (highlighted) colors.highlight else colors.accent)
                )
            }
            // weight(1f) gives the column all the width left after the 3dp stripe, or the whole
            // row when there is no stripe.
            Column(
                Modifier.weight(1f).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // backgroundColor only tints this 6.5dp dot, not the card.
                    Box(Modifier.size(6.5.dp).clip(CircleShape).background(backgroundColor))
                    // Long titles are cut to one ellipsized line, and the weight keeps room for
                    // the time text to its right.
                    Text(
                        title,
                        Modifier.weight(1f),
                        color = colors.ink,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // An empty timeText leaves the header with only the dot and the title.
                    if (item.timeText.isNotEmpty()) {
                        Text(
                            item.timeText,
                            color = colors.muted,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                // A blank summary hides both this selectable text and the summary button in the
                // action row below.
                if (item.summary.isNotBlank()) {
                    SelectionContainer(content = decompiled(TimelineTextLambda(item, colors, 0)))
                }

                // The image section needs a non-blank URL and a non-null bitmap from
                // rememberTimelineImage; if either is missing nothing is laid out, so no empty
                // frame is left behind.
                if (imageUrl != null && imageUrl.isNotBlank()) {
                    val bitmap = rememberTimelineImage(imageUrl)
                    if (bitmap != null) {
                        // The frame spans the full width at 16:9, so 320dp wide gives 180dp high,
                        // and Crop fills it by trimming the image edges instead of letterboxing.
                        // Tapping anywhere in the frame passes the same URL to onImageClick.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .aspectRatio(16f / 9f)
                                .clip(RoundedCornerShape(10.dp))
                                .border(0.8.dp, colors.border, RoundedCornerShape(10.dp))
                                .clickable { onImageClick(imageUrl) }
                        ) {
                            Image(
                                bitmap,
                                contentDescription = title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                            // The badge sits in the bottom-right corner on black with alpha 0x99,
                            // about 60 percent opaque, so it stays readable over any picture.
                            Surface(
                                Modifier.align(Alignment.BottomEnd).padding(6.dp),
                                shape = RoundedCornerShape(6.dp),
                                color = Color(0x99000000),
                                content = PinTimelineSlots.imageBadge
                            )
                        }
                    }
                }

                val evidence = item.evidence
                // A null or blank evidence string removes both the toggle and the panel.
                if (evidence != null && evidence.isNotBlank()) {
                    // Reads and writes go straight through to the caller's MutableState, so each
                    // click flips it and recomposes this item.
                    var evidenceExpanded by evidenceExpandedState
                    Row(
                        Modifier
                            .clickable { evidenceExpanded = !evidenceExpanded }
                            .padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label and the icon both follow the flag, so the toggle offers to
                        // hide while the panel is open and to show evidence while it is closed.
                        val label = tr(if (evidenceExpanded) "workspace.hide" else "workspace.evidence")
                        Text(label, color = colors.muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        Icon(
                            if (evidenceExpanded) p0.c_2.n() else a.a_2.r(),
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = colors.muted
                        )
                    }
                    // The panel reuses TimelineItemDetail with a different number than the summary
                    // above.
                    if (evidenceExpanded) {
                        Surface(
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = colors.surface,
                            content = decompiled(TimelineTextLambda(item, colors, 2))
                        )
                    }
                }

                // The action row below is always drawn, because the secondary button appears in
                // both branches.
                HorizontalDivider(thickness = 0.6.dp, color = colors.border)
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (item.summary.isNotBlank()) {
                        Surface(
                            onClick = { onSummaryClick(item) },
                            modifier = Modifier.size(34.dp),
                            shape = RoundedCornerShape(9.dp),
                            color = colors.surface,
                            contentColor = colors.muted,
                            content = PinTimelineSlots.summaryIcon
                        )
                    }
                    if (showPrimaryAction) {
                        Surface(
                            onClick = onPrimaryClick,
                            shape = RoundedCornerShape(9.dp),
                            color = colors.surface,
                            contentColor = colors.ink,
                            content = PinTimelineSlots.primaryIcon
                        )
                    }
                    // The spacer takes all free width, pushing the secondary button to the right
                    // end while the summary and primary buttons stay at the left.
                    Spacer(Modifier.weight(1f))
                    // Both branches call onSecondaryClick and only the look changes: an idle item
                    // gets a soft accent icon, while a selected or expanded item gets an active
                    // container showing DetailHeaderContent for the pin.
                    if (!selected && !expanded) {
                        Surface(
                            onClick = onSecondaryClick,
                            shape = RoundedCornerShape(9.dp),
                            color = colors.accentSoft,
                            contentColor = colors.accent,
                            content = PinTimelineSlots.secondaryIcon
                        )
                    } else {
                        Surface(
                            onClick = onSecondaryClick,
                            shape = RoundedCornerShape(10.dp),
                            color = colors.activeContainer,
                            contentColor = colors.onActiveContainer,
                            content = { DetailHeaderContent(0, pin)() }
                        )
                    }
                }
            }
        }
    }
}
