/*
 * Builds a settings block of stacked rows for remote display options. One row shows the stream
 * quality label, one toggles a virtual display, one shows the bezel mode label, and a
 * restore-windows row appears only on request. All values come in as parameters, and user actions
 * leave only through the supplied callbacks. DividerLine separates the rows, and all text comes
 * from tr key lookups.
 */
package app.remote.ui

import app.ui.components.ActionRow
import app.ui.components.DividerLine
import app.ui.components.SimpleActionRow
import app.ui.components.ToggleRow
import app.ui.effects.PrineRenColors
import app.ui.main.getTuneIcon
import app.pinwatch.ui.getDesktopMacIcon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ren.onekb.openuu.RemoteBezelMode
import ren.onekb.openuu.StreamQualityPreset
import ren.onekb.openuu.tr

@Composable
fun DisplaySettingsSection(
    c: PrineRenColors,
    onOpenDisplayControls: () -> Unit,
    onOpenDisplayFrame: () -> Unit,
    streamQuality: StreamQualityPreset,
    remoteBezelMode: RemoteBezelMode,
    virtualDisplayEnabled: Boolean,
    onVirtualDisplayChange: (Boolean) -> Unit,
    showRestoreWindows: Boolean,
    onRestoreWindows: () -> Unit,
) {
    // Keying remember on the callback returns that same callback, and a different instance from
    // the caller replaces the cached one on the next composition.
    val openDisplayControls = remember(onOpenDisplayControls) { onOpenDisplayControls }
    ActionRow(
        icon = getTuneIcon(),
        color = c.primary,
        colorDim = c.primaryDim,
        title = tr("workspace.display_controls"),
        subtitle = streamQuality.shortLabel,
        c = c,
        onClick = openDisplayControls,
    )
    DividerLine(c)
    val updateVirtualDisplay = remember(onVirtualDisplayChange) { onVirtualDisplayChange }
    // The checked state here reflects only virtualDisplayEnabled as passed in, so the shown value
    // follows whatever the caller supplies next.
    ToggleRow(
        icon = getDesktopMacIcon(),
        color = c.secondary,
        colorDim = c.secondaryDim,
        title = tr("settings.vd_title"),
        sub = tr("settings.vd_sub"),
        checked = virtualDisplayEnabled,
        c = c,
        onChange = updateVirtualDisplay,
    )
    DividerLine(c)
    val openDisplayFrame = remember(onOpenDisplayFrame) { onOpenDisplayFrame }
    ActionRow(
        icon = Icons.Rounded.Smartphone,
        color = c.primary,
        colorDim = c.primaryDim,
        title = tr("ws.display_frame_title"),
        subtitle = remoteBezelMode.label,
        c = c,
        onClick = openDisplayFrame,
    )
    // The restore entry is only offered when the caller allows it
    if (showRestoreWindows) {
        // The divider sits inside the condition, so hiding the restore row leaves no trailing
        // divider after the frame row.
        DividerLine(c)
        val restoreWindows = remember(onRestoreWindows) { onRestoreWindows }
        SimpleActionRow(
            icon = Icons.Rounded.Restore,
            color = c.tertiary,
            colorDim = c.tertiaryDim,
            title = tr("settings.restore_windows_title"),
            c = c,
            onClick = restoreWindows,
        )
    }
}
