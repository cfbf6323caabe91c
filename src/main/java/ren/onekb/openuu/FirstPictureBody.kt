/*
 * Polls every 60 ms until the decoded video fits the snug layout target, then marks the video
 * ready and finishes deferred work for the window. The loop runs only while the decoder
 * generation, the active window id and the remote workspace flag still match the caller's values.
 * A mismatch ends it, and the check after the loop then returns with no side effects. Otherwise it
 * stores the window as last shown for the bundle. It also consumes the one-shot pendingVisit,
 * updating its live task only when control is allowed and the visit still matches.
 */
package ren.onekb.openuu

import android.os.SystemClock
import kotlinx.coroutines.delay

internal suspend fun OpenUUViewModel.firstPictureBody(gen: Long, activeWin: Int) {
    val gate = MobileLayoutGate()
    val t0 = SystemClock.elapsedRealtime()
    while (gen == decoderGeneration && activeWin == activeWindowIdAtomic && _inRemoteWorkspace.value) {
        val spec = _snugSpec.value
        val telemetry = _videoTelemetry.value
        // An inactive spec or window id 0x7FFFFF00 ends the wait at once.
        if (!spec.isActive || activeWin == 0x7FFFFF00) {
            break
        }
        // Excluded bundles, and a landscape target with neither fit flag, skip adaptation
        // entirely.
        if (isSnugBundleExcluded(_activeAdaptState.value.bundleId)
            || (!spec.fitWidth && !spec.fitHeight && spec.targetWidth > spec.targetHeight)
        ) {
            break
        }
        val vw = telemetry.width
        val vh = telemetry.height
        // gate.ready also receives the milliseconds elapsed since t0 along with both sizes.
        if (gate.ready(vw, vh, spec.targetWidth, spec.targetHeight, SystemClock.elapsedRealtime() - t0)) {
            break
        }
        _videoStage.value = "ws.video_adapting"
        delay(60)
    }
    // Rechecks staleness against _activeWindowId, so a loop left by break still returns early if
    // the window changed meanwhile.
    if (gen != decoderGeneration || activeWin != _activeWindowId.value.toInt() || !_inRemoteWorkspace.value) {
        return
    }
    _videoStage.value = "ws.video_ready"
    // Remember this window as the last one shown for the bundle when the bundle lists it.
    val snapshotBundle = _activeAdaptState.value.bundleId
    val windowExists = _remoteApps.value.any { app ->
        app.bundleId.equals(snapshotBundle, ignoreCase = true) && app.windows.any { it.windowId == activeWin }
    }
    if (windowExists) {
        prefs.edit().putInt(lastWindowKey(snapshotBundle), activeWin).apply()
    }

    val pending = pendingVisit ?: return
    // Cleared before the checks, so the visit is consumed even when it no longer matches.
    pendingVisit = null
    val bot = _watchRules.value[pending.pin]?.live?.bot
    if (_allowControl.value && activeWin == pending.window && _activeAdaptState.value.pinId == pending.pin && bot?.id == pending.bot) {
        // botHandle is sent only while the bot still lists the pending event.
        if (bot?.pending.orEmpty().any { it.id == pending.event }) {
            updateLiveTask(pending.pin, "botHandle", pending.bot, eventId = pending.event)
        }
    }
}
