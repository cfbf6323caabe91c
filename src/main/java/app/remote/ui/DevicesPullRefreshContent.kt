/*
 * Renders the scrolling lobby list: a recent-devices header with a probe action, one card per
 * saved entry, then either nearby LAN peers or an offline notice. Each saved card's status text
 * comes from probeResults looked up by entry id. Every action either calls the view model or
 * writes a caller-owned state holder (showAddDevice, editingEntry, nearbyHost), so the caller owns
 * all state. While locked, only the card whose id equals selectedId gets the busy flag and the
 * connecting label.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors
import app.ui.effects.Palette
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceProbeResult
import ren.onekb.openuu.DiscoveredPeer
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

@Composable
internal fun DevicesPullRefreshContent(
    palette: Palette,
    typography: PrineRenColors,
    locked: Boolean,
    viewModel: OpenUUViewModel,
    showAddDevice: MutableState<Boolean>,
    nearbyPeers: List<DiscoveredPeer>,
    probeEnabled: State<Boolean>,
    devices: State<List<DeviceBookEntry>>,
    connectingLabel: String,
    editingEntry: MutableState<DeviceBookEntry?>,
    probeResults: State<Map<String, DeviceProbeResult>>,
    selectedId: State<String?>,
    nearbyHost: MutableState<String>,
) {
    // The column scrolls itself so the enclosing PullToRefreshBox in LobbyTabContent receives
    // nested scroll events; without verticalScroll the pull gesture would not start a refresh.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header gets two flags: not locked, and probing enabled with at least one saved
        // device. The probe callback is remembered per view model so its identity stays stable
        // across recompositions.
        SectionHeader(
            tr("lobby.recent_devices"),
            palette,
            typography.isDark,
            !locked,
            probeEnabled.value && devices.value.isNotEmpty(),
            remember(viewModel) { { viewModel.probeSavedDevices() } },
        )
        // With no saved devices, an add-device card replaces the list, and its callback only sets
        // showAddDevice to true.
        if (devices.value.isEmpty()) {
            AddDeviceButton(
                typography,
                palette,
                !locked,
                remember(showAddDevice) { { showAddDevice.value = true } },
            )
        } else {
            // key(entry.id) ties each card's remembered callbacks to the entry id, so reordering
            // or removing entries does not hand one card's lambdas to another.
            devices.value.forEach { entry ->
                key(entry.id) {
                    val probe = probeResults.value[entry.id]
                    // online true shows the probe's own label and false shows offline. null, which
                    // includes having no probe result for this id yet, shows unknown.
                    val statusText = when (probe?.online) {
                        true -> probe.label
                        false -> tr("lobby.offline")
                        null -> tr("lobby.status_unknown")
                    }
                    // The first match wins. Tailscale mode with a non-blank address shows that
                    // address. Otherwise a 9-character code is grouped in threes, so "123456789"
                    // becomes "123 456 789". Otherwise displayTarget is shown, but only if it is
                    // non-blank and differs from the alias; else the subtitle is null.
                    val sub = when {
                        entry.connectionMode == ConnectionMode.TAILSCALE && entry.tailscaleAddress.isNotBlank() ->
                            "Tailscale · ${entry.tailscaleAddress}"
                        entry.deviceCode.length == 9 -> entry.deviceCode.chunked(3).joinToString(" ")
                        else -> entry.displayTarget.takeIf { it.isNotBlank() && it != entry.displayAlias }
                    }
                    // The connect lambda is remembered per view model and entry, so an edited
                    // entry gets a fresh lambda that captures the new value.
                    renderDeviceCard(
                        entry.displayAlias,
                        sub,
                        statusText,
                        probe?.online == true,
                        locked && selectedId.value == entry.id,
                        !locked,
                        if (selectedId.value == entry.id) connectingLabel else null,
                        entry.favorite,
                        typography.isDark,
                        palette,
                        remember(viewModel, entry) { { viewModel.connectToDeviceBookEntry(entry) } },
                        remember(viewModel) { viewModel::disconnect },
                        remember(editingEntry, entry) { { editingEntry.value = entry } },
                    )
                }
            }
        }

        // The nearby section header gets both flags false and no callback, so it has no probe
        // action.
        if (nearbyPeers.isNotEmpty()) {
            SectionHeader(
                tr("lobby.nearby_devices"),
                palette,
                typography.isDark,
                false,
                false,
                null,
                Modifier.padding(top = 4.dp),
            )
            // Keying on id, address and port gives a peer that reappears at a new address or port
            // a fresh card and fresh remembered lambdas.
            nearbyPeers.forEach { peer ->
                key(peer.deviceId, peer.primaryAddress, peer.port) {
                    // The "nearby:" prefix keeps peer ids apart from saved entry ids, so a
                    // selectedId only matches a peer when it holds this prefixed form.
                    val peerId = "nearby:${peer.deviceId}"
                    // The name replacement ignores case, e.g. "OPENUU-Laptop" becomes
                    // "Tally-Laptop". Peers are always shown online with the LAN label, are never
                    // favorites and get no edit callback.
                    renderDeviceCard(
                        peer.deviceName.replace("openuu", "Tally", ignoreCase = true),
                        peer.deviceCode.takeIf { it.length == 9 }?.chunked(3)?.joinToString(" "),
                        tr("online.lan"),
                        true,
                        locked && selectedId.value == peerId,
                        !locked,
                        if (selectedId.value == peerId) connectingLabel else null,
                        false,
                        typography.isDark,
                        palette,
                        remember(viewModel, peer, nearbyHost) {
                            {
                                // The host is stored before connecting, so it is already set when
                                // the connection starts; LobbyTabContent passes nearbyHost to
                                // StatusLine.
                                nearbyHost.value = peer.primaryAddress
                                viewModel.connectToDiscoveredPeer(peer, "")
                            }
                        },
                        remember(viewModel) { viewModel::disconnect },
                        {},
                    )
                }
            }
        } else {
            // Shown only when no nearby peers exist; it is told whether saved devices exist and
            // whether probing is enabled.
            NoNearbyHint(devices.value.isNotEmpty(), probeEnabled.value, typography.isDark, palette)
        }
    }
}
