/*
 * The rows the settings pages are built from: a titled group card, a divider, an action row that
 * opens something, a switch row and a choice row with a check mark. Each icon sits in a small well
 * tinted with its colour's soft variant.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

/** A card of rows, with an optional small title above it. */
@Composable
fun SettingsSectionGroup(title: String?, c: PrineRenColors, content: @Composable ColumnScope.() -> Unit) {
    // The 16 dp side padding insets the whole group from the screen edges. spacedBy(6.dp) adds the
    // 6 dp gap between the title and the card only when a title exists; with a null title the card
    // is the only child.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (title != null) {
            // The title starts 4 dp in from the card's left edge and uses the muted colour at 12
            // sp bold.
            Text(title, Modifier.padding(start = 4.dp), color = c.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // The card has 14 dp rounded corners, the surface colour and a 0.8 dp border. The rows
        // passed as content stack in call order inside the full-width inner column.
        Surface(shape = RoundedCornerShape(14.dp), color = c.surface, border = BorderStroke(0.8.dp, c.border)) {
            Column(Modifier.fillMaxWidth(), content = content)
        }
    }
}

@Composable
fun DividerLine(c: PrineRenColors) {
    // The divider starts 58 dp in: 14 dp of row padding, plus a 30 dp icon well, plus a 14 dp gap.
    // That places it under the row texts and keeps the icon column clear.
    HorizontalDivider(Modifier.padding(start = 58.dp), thickness = 0.6.dp, color = c.divider)
}

@Composable
@JvmName("IconWell")
fun IconWell(icon: ImageVector, color: Color, colorDim: Color) {
    // The 30 dp well holds an 18 dp icon, leaving 6 dp of colorDim on each side. The icon itself
    // is tinted with the full colour.
    Box(Modifier.size(30.dp).background(colorDim, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(18.dp), tint = color)
    }
}

@Composable
private fun RowTexts(title: String, subtitle: String?, c: PrineRenColors, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = c.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The subtitle line is drawn only when it is non-null and non-empty. SimpleActionRow
        // passes "", so its row shows the title alone. Longer subtitles stop at two lines with an
        // ellipsis.
        if (!subtitle.isNullOrEmpty()) {
            Text(subtitle, color = c.muted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A row that opens something; the subtitle shows the current value. */
@Composable
fun ActionRow(icon: ImageVector, color: Color, colorDim: Color, title: String, subtitle: String, c: PrineRenColors, onClick: () -> Unit) {
    // clickable comes before padding, so the touch area covers the padding and the full row width.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconWell(icon, color, colorDim)
        // weight(1f) gives the texts whatever width the well, gaps and chevron leave, which pushes
        // the chevron to the row's end.
        RowTexts(title, subtitle, c, Modifier.weight(1f))
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(20.dp), tint = c.muted)
    }
}

/** An action row without a value line. */
@Composable
@JvmName("SimpleActionRow")
fun SimpleActionRow(icon: ImageVector, color: Color, colorDim: Color, title: String, c: PrineRenColors, onClick: () -> Unit) =
    ActionRow(icon, color, colorDim, title, "", c, onClick)

/** A row with a switch; the whole row toggles it. */
@Composable
fun ToggleRow(icon: ImageVector, color: Color, colorDim: Color, title: String, sub: String, checked: Boolean, c: PrineRenColors, onChange: (Boolean) -> Unit) {
    // toggleable on the row passes the flipped checked value to onChange. The Switch below gets a
    // null callback, so it only shows the state, and every tap goes through the row.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange).padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconWell(icon, color, colorDim)
        RowTexts(title, sub, c, Modifier.weight(1f))
        // The checked track takes the row's icon colour so the switch matches its well; the thumb
        // uses ctaInk.
        Switch(checked, null, colors = SwitchDefaults.colors(checkedTrackColor = color, checkedThumbColor = c.ctaInk))
    }
}

/** One choice of a list; the chosen one carries a check mark. */
@Composable
fun ItemList(title: String, subtitle: String?, selected: Boolean, c: PrineRenColors, onClick: () -> Any?) {
    Row(
        Modifier.fillMaxWidth().selectable(selected, role = Role.RadioButton) { onClick() }.padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RowTexts(title, subtitle, c, Modifier.weight(1f))
        // Unselected rows draw no trailing icon, so their weighted texts reach the row's end
        // padding.
        if (selected) {
            Icon(Icons.Rounded.Check, null, Modifier.size(20.dp), tint = c.accent)
        }
    }
}
