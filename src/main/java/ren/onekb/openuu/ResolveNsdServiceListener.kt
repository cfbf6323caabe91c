/*
 * Connects an NSD resolve callback to a coroutine deferred: success completes it with the resolved
 * info, and failure completes it with null without keeping the error code.
 */
package ren.onekb.openuu

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.CompletableDeferred

class ResolveNsdServiceListener(
    private val deferred: CompletableDeferred<NsdServiceInfo?>,
) : NsdManager.ResolveListener {
    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
        deferred.complete(null)
    }

    override fun onServiceResolved(info: NsdServiceInfo) {
        deferred.complete(info)
    }
}
