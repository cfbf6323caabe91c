/*
 * Bridges Android NSD discovery callbacks into the view model. Found services of the matching type
 * go onto the view model's resolve queue as listener/info pairs, while stop, loss and
 * start-failure events run in view-model coroutines. Each event carries this listener, so the view
 * model can tell which discovery run it came from.
 */
package ren.onekb.openuu

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Forwards NSD discovery callbacks to the owning [OpenUUViewModel].
 * Services whose type contains "_openuu._udp" are queued for resolving.
 */
internal class NsdDiscoveryListener(
    private val viewModel: OpenUUViewModel,
    private val nsdManager: NsdManager
) : NsdManager.DiscoveryListener {

    override fun onDiscoveryStarted(regType: String) {
        Log.i("PrineRenVM", "NSD discovery started: $regType")
    }

    override fun onDiscoveryStopped(serviceType: String) {
        Log.i("PrineRenVM", "NSD discovery stopped: $serviceType")
        viewModel.viewModelScope.launch {
            NsdDiscoveryStoppedHandler(viewModel, this@NsdDiscoveryListener).run()
        }
    }

    override fun onServiceFound(info: NsdServiceInfo) {
        val serviceType = info.serviceType
        if (!serviceType.contains("_openuu._udp", ignoreCase = false)) return
        // trySend never suspends, and its result is ignored, so a pair the queue cannot accept is
        // silently dropped.
        viewModel.nsdResolveQueue.trySend(Pair(this, info))
    }

    override fun onServiceLost(info: NsdServiceInfo) {
        viewModel.viewModelScope.launch {
            NsdServiceLostHandler(viewModel, this@NsdDiscoveryListener, info).run()
        }
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        Log.w("PrineRenVM", "NSD startDiscoveryFailed: $errorCode")
        viewModel.viewModelScope.launch {
            // Identity check: only clears the field if it still holds this listener, so a stale
            // failure cannot clear a newer run's listener.
            if (viewModel.nsdDiscoveryListener === this@NsdDiscoveryListener) {
                viewModel.nsdDiscoveryListener = null
            }
        }
        // runCatching swallows any exception from stopping a discovery that never started.
        runCatching { nsdManager.stopServiceDiscovery(this) }
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        Log.w("PrineRenVM", "NSD stopDiscoveryFailed: $errorCode")
    }
}
