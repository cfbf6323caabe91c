/*
 * Falls back from HEVC at most once per session when the decoder fails. Reports are ignored while
 * disconnected, for window 0, for other windows or for stale generations.
 */
package ren.onekb.openuu

internal fun OpenUUViewModel.retryHevcFallback(failedWindow: Int, generation: Long) {
    // The decoder failed on the active window: mark HEVC as failed for this
    // session, resend the stream quality and ask for a fresh keyframe.
    if (_connectionPhase.value.isConnected && failedWindow == activeWindowIdAtomic &&
        generation == decoderGeneration && failedWindow != 0 && !hevcFailedThisSession) {
        // Setting the flag first turns later failures in the same session into no-ops.
        hevcFailedThisSession = true
        sendCurrentStreamQuality()
        requestKeyframeForWindow(failedWindow)
    }
}
