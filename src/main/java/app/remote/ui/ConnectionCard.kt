/*
 * Draws a full-width status card for one remote machine in three bands: a header with icon, name
 * and optional menu button, a 2dp divider, and a status row, plus an error strip when errorText is
 * non-null. Two flags drive most styling: selected or connecting switch the icon and name to
 * colors.ink, and connecting takes precedence over selected in the status row. The checked flag
 * goes to both drawers and to CardStatusIndicator, and it raises the error strip's tint from 0.12
 * to 0.55 alpha. The card holds no state of its own: it reads its parameters and passes button
 * clicks to action.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ren.onekb.openuu.tr
import app.ui.effects.Palette
import app.ui.effects.ThemedBorderDrawer
import app.ui.effects.HaloDrawer

/**
 * Large status card for a remote machine.
 */
@Composable
fun ConnectionCard(
    checked: Boolean,
    errorText: String?,
    colors: Palette,
    action: (() -> Unit)?,
    actionEnabled: Boolean,
    selected: Boolean,
    connecting: Boolean,
    icon: ImageVector,
    subtitle: String?,
    label: String,
    starred: Boolean,
    buttonText: String
) {
    // accent colours the header icon. Example: selected=false and connecting=true still give
    // colors.ink, and only when both are false does it fall back to colors.secondary.
    val accent = if (selected || connecting) colors.ink else colors.secondary
    val nameColor = if (selected || connecting) colors.ink else colors.readout
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)) {
        // Header: icon, name with optional star and subtitle, optional action button.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 20dp icon centred in a 42dp box leaves 11dp on each side for whatever
            // ThemedBorderDrawer paints. It receives checked and a fixed false.
            Box(
                modifier = Modifier.size(42.dp).drawWithCache(ThemedBorderDrawer(checked, false) as Any as androidx.compose.ui.draw.CacheDrawScope.() -> androidx.compose.ui.draw.DrawResult),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, Modifier.size(20.dp), accent)
            }
            // weight(1f) gives the name column all the width left between the icon box and the
            // optional 40dp button, so a long name is cut short and the button stays on the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    // fill = false lets the label shrink and ellipsize without stretching, so the
                    // star sits right after the name and stays visible even when the name is
                    // truncated.
                    Text(label, modifier = Modifier.weight(1f, fill = false), color = nameColor, fontSize = 15.5.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    if (starred) Icon(Icons.Rounded.Star, null, Modifier.size(13.dp), colors.readout)
                }
                // A null, empty or whitespace-only subtitle is skipped entirely. Inside the
                // branch, subtitle is smart-cast to non-null.
                if (!subtitle.isNullOrBlank()) {
                    // Tabular figures keep numeric subtitles aligned.
                    Text(subtitle, color = colors.readout.copy(alpha = 0.82f), fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1, style = TextStyle(fontFeatureSettings = "tnum"))
                }
            }
            // A null action removes the button. A non-null action with actionEnabled false shows
            // the button disabled.
            if (action != null) {
                IconButton(onClick = action, modifier = Modifier.size(40.dp), enabled = actionEnabled) {
                    Icon(Icons.Rounded.MoreVert, null, tint = colors.secondary)
                }
            }
        }
        // Three calls on one line: a 10dp gap, a 2dp divider drawn by HaloDrawer, and another 10dp
        // gap, so the band takes 22dp.
        Spacer(Modifier.height(10.dp)); Box(Modifier.fillMaxWidth().height(2.dp).drawWithCache(HaloDrawer(0.45f, checked) as Any as androidx.compose.ui.draw.CacheDrawScope.() -> androidx.compose.ui.draw.DrawResult)); Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) leaves CardStatusIndicator at its natural width, pinned to the right end.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                // Connecting wins over selected. The spinner and the tr text replace buttonText
                // even when selected is also true.
                if (connecting) { CircularProgressIndicator(Modifier.size(13.dp), colors.ink, 1.8.dp); Text(tr("btn.connecting"), color = colors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1) }
                else {
                    if (selected) {
                        // Selected shows a solid 7dp dot over a 14dp ring at 16% ink. The
                        // unselected branch shows only a hollow 7dp outline.
                        Box(Modifier.size(14.dp), contentAlignment = Alignment.Center) {
                            Box(Modifier.size(14.dp).clip(CircleShape).background(colors.ink.copy(alpha = 0.16f)))
                            Box(Modifier.size(7.dp).clip(CircleShape).background(colors.ink))
                        }
                        Text(buttonText, color = colors.ink, fontSize = 12.5.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                    else {
                        Box(Modifier.size(7.dp).border(1.3.dp, colors.secondary, CircleShape))
                        Text(text = buttonText, color = colors.secondary, fontSize = 12.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
            }
            // Receives the same three flags and palette as the card, so it follows the same state.
            CardStatusIndicator(selected, connecting, checked, colors)
        }
        if (errorText != null) {
            Spacer(Modifier.height(8.dp))
            // clip comes before background so the tint gets rounded corners. padding comes after
            // background so the tint also covers the padded area.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(6.dp)).background(colors.signal.copy(alpha = if (checked) 0.55f else 0.12f)).padding(horizontal = 10.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Rounded.ErrorOutline, null, Modifier.size(14.dp), colors.ink)
                // With no maxLines set, long error messages wrap instead of being truncated.
                Text(text = errorText, color = colors.ink, fontSize = 12.sp, lineHeight = 16.sp)
            }
        }
    }
}

/** The status row's end of a machine's card: a spinner while connecting, else a dot lit while selected, in the signal colour when checked. */
@Composable
private fun CardStatusIndicator(selected: Boolean, connecting: Boolean, checked: Boolean, colors: Palette) {
    if (connecting) CircularProgressIndicator(Modifier.size(10.dp), colors.ink, 1.4.dp)
    else Box(Modifier.size(8.dp).clip(CircleShape).background(if (checked) colors.signal else if (selected) colors.ink else colors.ledOff))
}
