/*
 * Forwards control events to handleControlEvent; while disconnected they are dropped, not queued.
 */
package ren.onekb.openuu

internal fun OpenUUViewModel.handleControlIfConnected(event: ControlEvent) {
    // Control events are only applied while connected.
    if (_connectionPhase.value.isConnected) {
        handleControlEvent(event)
    }
}
