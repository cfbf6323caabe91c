/*
 * Picks the lobby body for the selected tab. The devices tab gets a header plus a pull-to-refresh
 * list; any other tab gets a status line for the active address. State is owned by the caller and
 * passed through; the only value written here is the refreshing flag, set around a coroutine on
 * the supplied scope. isConnecting disables the header's add action, ignores refresh requests and
 * locks the list.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.remote.status.StatusLine
import app.ui.effects.PrineRenColors
import app.ui.effects.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceProbeResult
import ren.onekb.openuu.DiscoveredPeer
import ren.onekb.openuu.OpenUUViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LobbyTabContent(
    tab: DeviceTab,
    viewModel: OpenUUViewModel,
    theme: PrineRenColors,
    colors: Palette,
    columns: Int,
    isWide: Boolean,
    isConnecting: Boolean,
    showAddDevice: MutableState<Boolean>,
    scope: CoroutineScope,
    devices: State<List<DeviceBookEntry>>,
    refreshing: MutableState<Boolean>,
    nearbyPeers: List<DiscoveredPeer>,
    probeEnabled: State<Boolean>,
    connectingLabel: String,
    editingEntry: MutableState<DeviceBookEntry?>,
    probeResults: State<Map<String, DeviceProbeResult>>,
    selectedId: State<String?>,
    nearbyHost: MutableState<String>,
    mode: State<ConnectionMode>,
    tailscaleAddress: State<String>,
    lanAddress: State<String>,
) {
    if (tab == DeviceTab.DEVICES) {
        Column(Modifier.fillMaxSize()) {
            // The header shows the saved-device count and layout info; its add action is enabled
            // only while no connection is in progress.
            LobbyHeader(
                theme,
                colors,
                devices.value.size,
                columns,
                isWide,
                !isConnecting,
                remember(showAddDevice) { { showAddDevice.value = true } },
            )
            PullToRefreshBox(
                isRefreshing = refreshing.value,
                onRefresh = remember(isConnecting, viewModel, scope) {
                    {
                        // isConnecting is a remember key, so this lambda is rebuilt when it
                        // changes; otherwise it would keep checking the value captured at first
                        // composition.
                        if (!isConnecting) {
                            // onRefresh is not a suspend function, so the suspending refresh runs
                            // on the caller's scope.
                            scope.launch {
                                // The flag is raised before refreshDevices suspends and lowered
                                // after it returns, which keeps the indicator visible for the
                                // whole refresh.
                                refreshing.value = true
                                viewModel.refreshDiscoveryAndProbes()
                                refreshing.value = false
                            }
                        }
                    }
                },
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) {
                // Wrapped as the refresh box content so its scrolling column drives the pull
                // gesture.
                DevicesPullRefreshContent(
                    palette = colors,
                    typography = theme,
                    locked = isConnecting,
                    viewModel = viewModel,
                    showAddDevice = showAddDevice,
                    nearbyPeers = nearbyPeers,
                    probeEnabled = probeEnabled,
                    devices = devices,
                    connectingLabel = connectingLabel,
                    editingEntry = editingEntry,
                    probeResults = probeResults,
                    selectedId = selectedId,
                    nearbyHost = nearbyHost,
                )
            }
        }
    } else {
        // Only Tailscale mode uses tailscaleAddress; every other mode falls back to lanAddress.
        val address = if (mode.value == ConnectionMode.TAILSCALE) tailscaleAddress.value else lanAddress.value
        // nearbyHost is passed separately from the chosen address, so the status line can show the
        // host recorded by a nearby connect.
        StatusLine(viewModel, false, address, nearbyHost.value, mode.value)
    }
}
