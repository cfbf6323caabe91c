/*
 * Merges a batch of native probe results into the model's probe map, keyed by device id, and may
 * then start a single auto-reconnect.
 */
package ren.onekb.openuu

internal class NativeListenerOnProbeResult(
    private val model: OpenUUViewModel,
    private val results: List<DeviceProbeResult>,
) {
    fun run() {
        // Starts from a copy of the current map, so devices missing from this batch keep their
        // last result.
        val merged = model._probeResults.value.toMutableMap()

        for (result in results) {
            val baseId = result.id.substringBefore(':')
            val entry = model._deviceBook.value.firstOrNull { it.id == baseId } ?: continue
            // Ids have the form base:mode, so "abc:x" gives the base "abc" and the tag "x".
            val modeTag = result.id.substringAfterLast(':')

            // Results probed over any mode other than the entry's configured one are dropped.
            if (modeTag == entry.connectionMode.wireName) {
                val pr = result.copy(id = baseId)
                merged[baseId] = pr
                if (pr.remoteName.isNotBlank()) {
                    model._deviceBook.value = model.deviceBookRepo.updateAliasIfPlaceholder(baseId, pr.remoteName)
                }
            }
        }

        model._probeResults.value = merged
        // Auto-reconnect to the last connected device (or the most recently used one) once it is reachable.
        if (model.appIsVisible && model._canUseApp.value && model._autoReconnectLastMac.value &&
            !model.userManuallyDisconnected && !model.didTriggerAutoReconnect &&
            model._scannedPairing.value == null && model._connectionPhase.value is ConnectionPhase.Idle) {
            val lastDevId = model.prefs.getString("last_connected_device_id", "") ?: ""
            val book = model._deviceBook.value
            // Falls back to the most recently connected entry, and is null only when the book is
            // empty.
            val targetEntry = book.firstOrNull { it.id == lastDevId } ?: book.maxByOrNull { it.lastConnectedMs }
            if (targetEntry != null) {
                val probe = merged[targetEntry.id]
                val canRetryWithPinnedLastDevice = targetEntry.id == lastDevId &&
                    model.canRetryLocalPairing(targetEntry)
                if ((probe?.online == true) || canRetryWithPinnedLastDevice) {
                    // Set before connecting so that later probe batches cannot start a second
                    // reconnect.
                    model.didTriggerAutoReconnect = true
                    model.connectToDeviceBookEntry(targetEntry)
                }
            }
        }
    }
}
