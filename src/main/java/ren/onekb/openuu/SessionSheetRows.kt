/*
 * The rows and panels of the session settings sheet that SessionControlSheetContent and its
 * sections lay out: a switch row, an action row, the touch-mode choice, the input and privacy
 * panel and the snug-window panel. Each reports taps through its callbacks and keeps no state.
 */
package ren.onekb.openuu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent
import snug.SnugDensity
import snug.SnugSpec

/**
 * The whole row is the toggle, with Role.Switch semantics. The Switch gets a null onCheckedChange,
 * so it only shows checked and a tap on it is handled by the row. onToggle receives no value, so
 * the caller flips the setting itself.
 */
@Composable
fun SheetSwitchRow(label: String, checked: Boolean, onToggle: () -> Unit) {
    // Padding comes after toggleable, so the padded area also responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch) { onToggle() }.padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label takes the free width, which pushes the switch to the end of the row.
        Text(label, modifier = Modifier.weight(1f), color = ThemeContent.LocalColors.current.ink, fontSize = 13.sp)
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * A tappable row with a muted 18 dp icon before its text. The icon has no content description, so
 * only the text is announced.
 */
@Composable
fun SheetActionRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    val colors = ThemeContent.LocalColors.current
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.muted)
        Text(text, color = colors.ink, fontSize = 13.sp)
    }
}

@Composable
fun RemoteTouchOptions(touchMode: TouchMode, onSelectTouchMode: (TouchMode) -> Unit) {
    // One pill per TouchMode entry, in declaration order, each labelled by its label.
    ChoiceRow(TouchMode.entries, touchMode, { it.label }, onSelectTouchMode)
}

/** Both privacy switches report the pair (curtain, lock on exit) with one of them flipped. */
@Composable
fun InputPrivacyPanel(
    colors: PrineRenColors,
    adaptState: PrineRenAdaptState,
    onToggleVirtualDisplay: () -> Unit,
    autoImeOnInputTap: Boolean,
    onToggleAutoIme: () -> Unit,
    privacyCurtainEnabled: Boolean,
    onTogglePrivacyCurtain: (Boolean, Boolean) -> Unit,
    privacyLockOnExit: Boolean,
    privacyStatusMessage: String,
) {
    // Virtual display, auto IME and the privacy pair are separated by dividers. The two privacy
    // rows sit together with no divider between them.
    Column {
        SheetSwitchRow(tr("ws.virtual_display"), adaptState.useVirtualDisplay, onToggleVirtualDisplay)
        HorizontalDivider(thickness = 0.5.dp, color = colors.border)
        SheetSwitchRow(tr("ws.auto_ime"), autoImeOnInputTap, onToggleAutoIme)
        HorizontalDivider(thickness = 0.5.dp, color = colors.border)
        // This flips only the curtain: with the curtain off and lock on, it reports (true, true).
        SheetSwitchRow(tr("home.privacy_title"), privacyCurtainEnabled) {
            onTogglePrivacyCurtain(!privacyCurtainEnabled, privacyLockOnExit)
        }
        // This flips only lock on exit: with the curtain on and lock off, it reports (true, true).
        SheetSwitchRow(tr("wb.host_lock_on_exit"), privacyLockOnExit) {
            onTogglePrivacyCurtain(privacyCurtainEnabled, !privacyLockOnExit)
        }
        // The status line is drawn only when there is non-blank text to show.
        if (privacyStatusMessage.isNotBlank()) {
            Text(
                privacyStatusMessage,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                color = colors.muted,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * The follow-rotation switch and the density choice appear only while snug is enabled. The restore
 * action is always shown, below a divider.
 */
@Composable
fun SnugWindowPanel(
    snugSpec: SnugSpec,
    onToggleSnug: () -> Unit,
    colors: PrineRenColors,
    onToggleSnugFollowRotation: () -> Unit,
    onRestoreSnugWindowsNow: () -> Unit,
    onSelectSnugDensity: (SnugDensity) -> Unit,
) {
    Column {
        SheetSwitchRow(tr("ws.snug_window"), snugSpec.enabled, onToggleSnug)
        if (snugSpec.enabled) {
            SheetSwitchRow(tr("ws.snug_follow_rotation"), snugSpec.followRotation, onToggleSnugFollowRotation)
            Text(
                tr("ws.snug_density"),
                modifier = Modifier.padding(start = 14.dp, top = 4.dp),
                color = colors.muted,
                fontSize = 11.sp,
            )
            // Density labels come from each entry's name in lower case, so an entry named X reads
            // ws.snug_density_x.
            ChoiceRow(SnugDensity.entries, snugSpec.density, { L10n.t("ws.snug_density_${it.name.lowercase()}") }, onSelectSnugDensity)
        }
        HorizontalDivider(thickness = 0.5.dp, color = colors.border)
        SheetActionRow(Icons.Filled.Restore, tr("ws.snug_restore_now"), onRestoreSnugWindowsNow)
    }
}

/** One pill per choice, the current one filled. */
@Composable
private fun <T> ChoiceRow(choices: List<T>, current: T, label: (T) -> String, onSelect: (T) -> Unit) {
    // Used by RemoteTouchOptions and SnugWindowPanel, with the choices in the order given.
    val colors = ThemeContent.LocalColors.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Selection is decided by ==, so if current is not among choices, no pill is filled.
        choices.forEach { choice ->
            val selected = choice == current
            // Each pill has weight 1, so the choices share the row's width equally. selected is
            // passed through for accessibility, and a tap reports the choice even when it is
            // already current.
            Surface(
                selected = selected,
                onClick = { onSelect(choice) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                color = if (selected) colors.azureSoft else Color.Transparent,
            ) {
                // Labels are centred, in azure on the selected pill and muted on the others.
                Text(
                    label(choice),
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = if (selected) colors.azure else colors.muted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
