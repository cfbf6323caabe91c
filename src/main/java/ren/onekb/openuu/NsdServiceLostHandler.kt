/*
 * Removes a lost NSD service from the peer map by service name and ignores events from outdated
 * discovery listeners. Merged peers are republished only when an entry was actually removed.
 */
package ren.onekb.openuu

import android.net.nsd.NsdServiceInfo

internal class NsdServiceLostHandler(
    private val model: OpenUUViewModel,
    private val listener: Any,
    private val serviceInfo: NsdServiceInfo,
) {
    fun run() {
        if (model.nsdDiscoveryListener !== listener) return
        if (model.nsdPeersMap.remove(serviceInfo.serviceName) != null) {
            model.publishMergedPeers()
        }
    }
}
