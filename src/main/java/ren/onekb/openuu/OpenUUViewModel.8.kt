/*
 * Holds the state of a remote session as state flows and talks to the native runtime through
 * OpenUUNativeBridge, using runtimeHandle as the session key; every native call shown first checks
 * that the handle is non-zero. The private helpers shown here do several jobs: they push stream
 * quality settings, reconnect when the network returns, release drags, move focus between remote
 * windows, request keyframes, resolve peers found over NSD, route watch notifications and send
 * clipboard text. Focus changes all go through setRemoteFocus, which releases any held drag before
 * it switches the active window. The reset helpers clear this shared state together.
 */
package ren.onekb.openuu

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class OpenUUViewModel(private val appContext: Context) : ViewModel() {
    /**
     * Keys read here are "pending_pairing_json" and "last_connected_device_id"; when a key is
     * missing, its default "" stands for no value.
     */
    private val prefs: SharedPreferences

    /**
     * 0 means no native runtime; native sends are skipped while it is 0.
     */
    private var runtimeHandle: Long = 0L
    private var closeRefresh: Job? = null

    private val _connectionPhase: MutableStateFlow<ConnectionPhase>
    private val _linkQuality: MutableStateFlow<ControlEvent.LinkQuality>
    private val _identitySnapshot: MutableStateFlow<IdentitySnapshot>

    private val _inRemoteWorkspace = MutableStateFlow(false)

    private val _remoteApps = MutableStateFlow<List<RemoteApp>>(emptyList())
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    private val _activeWindowId = MutableStateFlow(0)

    private val _newWindowBanner = MutableStateFlow<NewWindowBanner?>(null)
    private val _popoverReadyIds = MutableStateFlow<Set<Int>>(emptySet())
    private val _touchFeedback: MutableStateFlow<TouchFeedback?>

    private val _streamQualityPreset = MutableStateFlow(StreamQualityPreset.Balanced)
    /**
     * When true, sendCurrentStreamQuality passes true as its last argument, just as it does when
     * no HEVC decoder is present.
     */
    private var hevcFailedThisSession: Boolean = false

    /**
     * Passed as the modifier argument of mouse events; reset to 0 when a drag is released or focus
     * moves.
     */
    private val _stickyModifiers = MutableStateFlow(0)

    // Remote windows and drag state
    private var knownNormalWindowIds: Set<Int> = emptySet()
    private val popoverWindowIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    /**
     * Decoders here are released in resetRemoteWindowState before the map is cleared.
     */
    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()
    /**
     * 0 means no drag is held; releaseRemoteDrag checks this before sending a release.
     */
    private var dragTargetWindowId: Int = 0
    private var dragTargetRelX: Float = 0f
    private var dragTargetRelY: Float = 0f
    private var dragButton: Int = 0
    private var dragPoint: Offset = Offset.Zero

    /**
     * setRemoteFocus drops this once focus moves to a different window.
     */
    private var pendingVisit: PendingVisit? = null

    /**
     * Kept until selectPendingRemoteWindow finds a matching window in the topology.
     */
    private var pendingWindowTarget: RemoteWindowTarget? = null

    var studioTarget: StudioTarget? by mutableStateOf(null)
        private set

    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())

    // Watch rule state keyed by pin id
    private val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    /**
     * Kept until a connection exists; resolveWatchNotification consumes it.
     */
    private var pendingWatchTarget: WatchTarget? = null

    private fun sendCurrentStreamQuality() {
        if (runtimeHandle == 0L) return
        val link = _linkQuality.value
        // The preset is resolved against the current link mode and RTT, so calling this again
        // after the link changes sends adjusted limits.
        val p = _streamQualityPreset.value.resolveForLink(link.linkMode, link.rttMs)
        OpenUUNativeBridge.nativeSendStreamQuality(
            runtimeHandle,
            p.qualityMode,
            p.maxLongEdge,
            p.maxFps,
            p.maxBitrateKbps,
            p.preferHevc,
            hevcFailedThisSession || !hasHevcDecoder
        )
    }

    // Hash of the clipboard text that was sent last
    private var lastSentClipHash: String? = null

    /**
     * Set only when registration succeeded.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private var previousWindowId: Int = 0

    // ---- NSD discovery on the local network ----
    private var nsdManager: NsdManager? = null
    private var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * Keyed by service name, so resolving the same service again replaces its entry rather than
     * adding a duplicate.
     */
    private val nsdPeersMap = mutableMapOf<String, DiscoveredPeer>()

    private fun registerNetworkObserver() {
        val cm = appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Reconnects only when all three hold: the phase is Reconnecting, no pairing is
                // pending and a last device id is stored.
                if (_connectionPhase.value == ConnectionPhase.Reconnecting &&
                    prefs.getString("pending_pairing_json", "") == "" &&
                    prefs.getString("last_connected_device_id", "") != ""
                ) {
                    reconnectLastDevice()
                }
            }
        }
        // If registration throws, networkCallback stays null.
        runCatching {
            cm.registerDefaultNetworkCallback(cb)
            networkCallback = cb
        }
    }

    /** Releases a drag that is still held on the remote window and clears the sticky modifiers. */
    private fun releaseRemoteDrag() {
        if (dragTargetWindowId != 0 && runtimeHandle != 0L) {
            val phase = _connectionPhase.value
            // The release event is sent only while connected; the local drag state below is
            // cleared in either case.
            if (phase.isConnected()) {
                OpenUUNativeBridge.nativeSendMouseEvent(
                    runtimeHandle,
                    dragTargetWindowId,
                    dragPoint.x,
                    dragPoint.y,
                    2,
                    dragButton,
                    1,
                    _stickyModifiers.value
                )
            }
        }
        // Modifiers are cleared only if a drag was actually held.
        if (dragTargetWindowId != 0) {
            _stickyModifiers.value = 0
        }
        dragTargetWindowId = 0
    }

    /** Asks the host for a keyframe of the given window. */
    private fun requestKeyframeForWindow(windowId: Int) {
        if (runtimeHandle != 0L && windowId != 0) {
            OpenUUNativeBridge.nativeRequestKeyframe(runtimeHandle, windowId)
        }
    }

    /** Leaves the remote workspace and clears the pending selection and all remote window state. */
    private fun resetRemoteSessionState() {
        // The refresh job is cancelled before the workspace flag and window state are cleared.
        closeRefresh?.cancel()
        _inRemoteWorkspace.value = false
        clearPendingWindowSelection()
        resetRemoteWindowState()
    }

    private fun resetRemoteWindowState() {
        // This runs first so that a held drag is released and the pending visit is dropped; it
        // does so only when the active window is not already 0.
        setRemoteFocus(0)
        knownNormalWindowIds = emptySet()
        previousWindowId = 0
        _newWindowBanner.value = null
        dragTargetWindowId = 0
        dragTargetRelX = 0f
        dragTargetRelY = 0f
        popoverWindowIds.clear()
        _windowTopology.value = emptyList()
        // Each decoder is released before the map is emptied, so no surface is left open.
        popoverDecoders.values.forEach { it.release() }
        popoverDecoders.clear()
        _popoverReadyIds.value = emptySet()
        _touchFeedback.value = null
    }

    /**
     * Resolves one discovered service and adds it to the peer list. The resolve waits at most 4s.
     * Stops when the discovery listener changed meanwhile or the service is this device itself.
     */
    private suspend fun resolveNsdServiceSequential(
        listener: NsdManager.DiscoveryListener?,
        serviceInfo: NsdServiceInfo
    ) {
        val mgr = nsdManager ?: return
        // A different listener means discovery was restarted or stopped; results for the old one
        // are ignored.
        if (nsdDiscoveryListener != listener) return

        val deferred = CompletableDeferred<NsdServiceInfo?>()
        // If resolveService throws, the deferred completes with null, so the await below returns
        // at once instead of waiting out the timeout.
        runCatching {
            @Suppress("DEPRECATION")
            mgr.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                    deferred.complete(null)
                }

                override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                    deferred.complete(serviceInfo)
                }
            })
        }.onFailure {
            deferred.complete(null)
        }

        // Waits up to 4000 ms; a timeout or a failed resolve both yield null and end the call.
        val resolved = withTimeoutOrNull(4000) { deferred.await() } ?: return

        // Checked again because discovery may have changed while this call was suspended.
        if (nsdDiscoveryListener != listener) return

        try {
            // Drop an IPv6 scope suffix such as "%wlan0"
            val host = resolved.host?.hostAddress?.substringBefore('%')?.trim().orEmpty()
            val port = resolved.port
            if (host.isEmpty() || port <= 0) return

            val attrs = resolved.attributes
            // A missing key gives "".
            fun txt(key: String): String = attrs[key]?.let { String(it, Charsets.UTF_8).trim() }.orEmpty()
            val deviceId = txt("id").ifBlank { resolved.serviceName }
            val deviceName = txt("name").ifBlank { resolved.serviceName }
            val platform = txt("os").ifBlank { "macos" }
            val relayId = txt("code")
            val macPubkeyB64 = txt("pk")
            // When "v" is missing or not a number, such as "abc", the version is 1.
            val protocolVersion = txt("v").toIntOrNull() ?: 1

            // Skips the service when it advertises this device's own id; the check applies only
            // once that id is known.
            if (_identitySnapshot.value.deviceId.isNotBlank() && deviceId == _identitySnapshot.value.deviceId) return

            val peer = DiscoveredPeer(deviceId, deviceName, platform, listOf(host), port, protocolVersion, relayId, macPubkeyB64)
            nsdPeersMap[resolved.serviceName] = peer
            publishMergedPeers()
        } catch (_: Throwable) {
        }
    }

    /**
     * Opens the pin detail for a pending watch notification when it belongs to the last connected
     * device and the pin is watched; otherwise shows a toast.
     */
    private fun resolveWatchNotification() {
        val pending = pendingWatchTarget ?: return
        // The target is kept, so a later call after connecting can finish it.
        if (!_connectionPhase.value.isConnected()) return // wait for connection
        // Cleared before the checks, so each target is handled once even when it ends in a toast.
        pendingWatchTarget = null

        val rule = _watchRules.value[pending.pinId]
        // The timeline item id may be the alert id bare or with a "wa-" or "wr-" prefix; for
        // example, alertId "42" matches "wr-42". The matched item's own id is passed on to
        // openPinDetail.
        val targetTimelineItem = rule?.timelineItems?.firstOrNull {
            it.id == pending.alertId || it.id == "wa-${pending.alertId}" || it.id == "wr-${pending.alertId}"
        }

        if (prefs.getString("last_connected_device_id", "") != pending.deviceId || targetTimelineItem == null) {
            showToast(L10n.t("remote.window_unavailable"))
            return
        }
        val inList = _watchedPins.value.any { it.id == pending.pinId }
        if (!inList) {
            showToast(L10n.t("remote.window_unavailable"))
            return
        }
        // Leaves the workspace first so that the pin detail opens in the monitor view.
        if (_inRemoteWorkspace.value) {
            exitRemoteToMonitor()
        }
        openPinDetail(pending.pinId, alertId = targetTimelineItem.id)
    }

    /** Focuses the window that matches pendingWindowTarget once it shows up in the topology. */
    private fun selectPendingRemoteWindow() {
        val target = pendingWindowTarget ?: return
        // If no window matches yet, the target stays pending for a later call.
        val selected = target.findIn(_windowTopology.value, _remoteApps.value) ?: return
        // Windows of kind 2 are not counted as normal windows
        knownNormalWindowIds = _windowTopology.value
            .filter { it.kind != 2 }
            .map { it.windowId }
            .toSet()
        setRemoteFocus(selected.windowId)
        clearPendingWindowSelection()
        requestKeyframeForWindow(selected.windowId)
    }

    private fun sendPrineRenExt(kind: String, payloadJson: String) {
        if (runtimeHandle == 0L) return
        // Runs on the IO dispatcher, so the native send is off the caller's thread; it is not
        // awaited.
        viewModelScope.launch(Dispatchers.IO) {
            OpenUUNativeBridge.nativeSendPrineRenExt(runtimeHandle, kind, payloadJson)
        }
    }

    private fun setRemoteFocus(windowId: Int) {
        // The visit is cleared before the early return below, so it is dropped even when the
        // active window does not change.
        pendingVisit?.takeIf { it.window != windowId }?.let { pendingVisit = null }
        if (_activeWindowId.value == windowId) return

        // This must run before the active id changes, because the release is sent to the window
        // that was dragged.
        releaseRemoteDrag()
        _touchFeedback.value = null
        _stickyModifiers.value = 0
        // Video startup for the new window begins before the active id is published.
        beginVideoStartup(windowId)
        _activeWindowId.value = windowId
        if (_connectionPhase.value.isConnected() && runtimeHandle != 0L) {
            // The mask sends the id as an unsigned 32-bit value; for example, -1 goes out as
            // 4294967295.
            OpenUUNativeBridge.nativeSendPrineRenExt(runtimeHandle, "mobile_focus_window", JSONObject().put("windowId", windowId.toLong() and 0xFFFFFFFFL).toString())
        }
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Gives 64 lowercase hex characters for the 32 digest bytes.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Handles a change of the primary clip: sends its text to the host while a session is
     * connected, skipping blank, oversized or already sent text.
     */
    private fun onClipboardChanged(cm: ClipboardManager) {
        // The handle is read once, so the checks and the send below use the same value.
        val rh = runtimeHandle
        if (rh == 0L || !_connectionPhase.value.isConnected()) return
        val text = cm.primaryClip?.getItemAt(0)?.coerceToText(appContext)?.toString() ?: return
        // Text longer than 16000 chars is never sent.
        if (text.isBlank() || text.length > 16000) return
        val sha = sha256Hex(text.toByteArray(Charsets.UTF_8))
        // The hash is stored before sending, so the same text is never sent twice in a row, even
        // if the send fails.
        if (sha == lastSentClipHash) return
        lastSentClipHash = sha
        OpenUUNativeBridge.nativeSendClipboardText(rh, sha, text)
    }

}
