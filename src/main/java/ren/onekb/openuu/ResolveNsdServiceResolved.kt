/*
 * Suspends until the shared deferred completes, then returns the resolved service info, or null on
 * failure.
 */
package ren.onekb.openuu

import android.net.nsd.NsdServiceInfo
import kotlinx.coroutines.CompletableDeferred

internal class ResolveNsdServiceResolved(
    private val deferred: CompletableDeferred<NsdServiceInfo?>,
) {
    suspend fun run(): NsdServiceInfo? = deferred.await()
}
