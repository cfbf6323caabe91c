/*
 * Reacts to connection phase changes. On entering a connecting or error phase it brings the
 * devices tab forward, and when discovery came from manual entry or a scan it also unlocks
 * scanning.
 */
package app.remote.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ren.onekb.openuu.ConnectionPhase

@Composable
internal fun TabSwitchEffect(
    connectState: State<ConnectionPhase>,
    tabState: MutableState<DeviceTab>,
    discoverySource: State<String>,
    scanUnlocked: MutableState<Boolean>,
) {
    // Keyed on the phase value, so the effect reruns only when the phase changes.
    LaunchedEffect(connectState.value) {
        // A connection attempt or failure brings the devices tab to the front.
        if (connectState.value.isConnecting || connectState.value is ConnectionPhase.Error) {
            tabState.value = DeviceTab.DEVICES
            // Other discovery sources leave scanUnlocked unchanged; this code only ever sets it to
            // true, never back to false.
            if (discoverySource.value == "manual" || discoverySource.value == "scan") {
                scanUnlocked.value = true
            }
        }
    }
}
