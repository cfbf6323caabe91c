/*
 * Responds to system network changes by refreshing Tailscale state on the view model's scope and
 * telling the native runtime. A newly available network also triggers rediscovery and probes,
 * while a capability change only refreshes state.
 */
package ren.onekb.openuu

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class NetworkObserverCallback(
    private val model: OpenUUViewModel,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        model.viewModelScope.launch {
            refreshNetworkState()
            model.refreshDiscoveryAndProbes()
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        model.viewModelScope.launch { refreshNetworkState() }
    }

    private fun refreshNetworkState() {
        model.refreshTailscaleState()
        // A zero handle means there is no runtime to notify.
        if (model.runtimeHandle != 0L) {
            OpenUUNativeBridge.nativeNotifyNetworkChange(model.runtimeHandle)
        }
    }
}
