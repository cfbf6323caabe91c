/*
 * Builds the small composables that make up remote-app cards: an edit button for a device, a
 * status row for a followed app, a confirm button for app state, a regenerate button for a pairing
 * code, a diagnostics export button and a pin title line. None of them holds state of its own.
 * Buttons hand the view model and the caller's MutableState flag to top-level helpers, or invoke
 * caller-supplied lambdas. All colours come from the PrineRenColors passed in, and fixed labels are
 * looked up through tr keys.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.PauseCircle
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.tr

/** Shared remote-service card rows. */
@Composable
internal fun RemoteAppDeviceCardContent(vm: OpenUUViewModel, device: DeviceBookEntry, state: MutableState<Boolean>) {
    // The click passes this device, the caller's flag and the view model to
    // ConnectDeviceAction kind 0; the button shows only an edit icon, with no content description.
    TextButton(onClick = { ConnectDeviceAction(vm, device, state as M.f0_2<*>, 0).invoke() }) {
        Icon(Icons.Outlined.Edit, contentDescription = null)
    }
}

/**
 * The row shows a thumbnail, then the title and a status-only caption taking the remaining width,
 * then a paused or active pill.
 */
@Composable
internal fun RemoteAppStatusCardContent(status: FollowStatus, colors: PrineRenColors, summary: RemoteAppSummary?) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When summary is null or has no icon, an empty base64 string is passed, so
        // appAvatar must handle empty input.
        appAvatar(
            imageBase64 = summary?.iconPngB64.orEmpty(),
            fallbackName = status.appName,
            size = 34f,
            currentComposer as M.m_2,
            0,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Blank parts are dropped before joining, so appName "Mail" with a blank template
            // gives "Mail", both present give "Mail · Daily", and both blank give empty text.
            Text(
                text = listOf(status.appName, status.template)
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = colors.ink,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Text(tr("workspace.status_only"), color = colors.muted, fontSize = 12.sp)
        }
        // The 999.dp corner radius makes the surface fully rounded at any size. Paused shows an
        // amber PauseCircle on the recessed colour; otherwise an accentDeep CheckCircle on the
        // elevated colour.
        Surface(
            shape = RoundedCornerShape(999.dp),
            color = if (status.paused) colors.recessed else colors.elevated,
        ) {
            Icon(
                imageVector = if (status.paused) Icons.Outlined.PauseCircle else Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = if (status.paused) colors.amber else colors.accentDeep,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp).size(15.dp),
            )
        }
    }
}

@Composable
internal fun RemoteAppStateActionButton(vm: OpenUUViewModel, state: MutableState<Boolean>, colors: PrineRenColors) {
    // The flag and view model go to applyRemoteAppState; this composable reads neither itself.
    TextButton(onClick = { applyRemoteAppState(state, vm) }) {
        Icon(Icons.Outlined.Check, contentDescription = null, tint = colors.accentDeep)
    }
}

// The confirm button clears the caller's flag.
private fun applyRemoteAppState(state: MutableState<Boolean>, vm: OpenUUViewModel) {
    state.value = false
}

@Composable
internal fun RemoteAppPairCardContent(
    code: String,
    onRegenerate: (Unit) -> Unit,
    colors: PrineRenColors,
) {
    // Nothing is drawn until a code exists, so the regenerate button cannot be pressed with an
    // empty code.
    if (code.isNotEmpty()) {
        IconButton(onClick = { onRegenerate(Unit) }) {
            Icon(Icons.Outlined.Refresh, null, tint = colors.ink)
        }
    }
}

@Composable
internal fun RemoteAppHubActions(exportDiagnostics: () -> Unit, copyNativeUrl: () -> Unit, colors: PrineRenColors) {
    // One tap runs exportDiagnostics first and then copyNativeUrl, always in that order.
    TextButton(
        onClick = {
            exportDiagnostics()
            copyNativeUrl()
        },
    ) {
        Text(tr("ui.export_diagnostics"), color = colors.ink)
    }
}

@Composable
internal fun RemotePinTitle(pin: CompanionPinSummary, bot: BotLive, colors: PrineRenColors) {
    // The if-expression binds to everything after the plus, so app "Mail" with bot "Sync" reads
    // "Mail · Sync", and a blank bot name leaves just "Mail".
    Text(
        text = pin.appName + if (bot.name.isNotBlank()) " · " + bot.name else "",
        color = colors.muted,
        fontSize = 13.5.sp,
    )
}
