/*
 * Holds the client's UI state as state flows and coordinates launch gating, connection setup,
 * nearby discovery and per-window decoding through a native bridge keyed by runtimeHandle. Launch
 * goes ahead only once the startup check, intro and update notices allow it, and the runtime and
 * its observers are then set up just once. Connection options come from a saved device entry, with
 * details of a matching LAN peer added when one is found. Session teardown resets every per-host
 * flow and first saves the unread count for the last device. Decoder callbacks carry a generation
 * number that must equal decoderGeneration, so callbacks from an older decoder are dropped.
 */
package ren.onekb.openuu

import W.x_2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.wifi.WifiManager
import android.util.Base64
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import d2.C_2
import f0.D_2
import f0.g_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class OpenUUViewModel : androidx.lifecycle.a_2() {

    /**
     * Read by firstPicture, where 0 means there is no active window and the call returns at once.
     */
    @Volatile
    internal var activeWindowIdAtomic = 0
    /**
     * Compared with the generation passed into firstPicture; any mismatch makes the call a no-op.
     */
    internal var decoderGeneration = 0L
    /**
     * Guards the one-time runtime and observer setup in continueLaunchIfAllowed.
     */
    private var didInitializeRuntime = false
    /**
     * Job started by firstPicture; each accepted call cancels and replaces it, so only the latest
     * one runs.
     */
    private var layoutWait: Job? = null
    private var lostWindowId: Int? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var nearbyDiscoveryJob: Job? = null
    private var pendingConnection: DeviceBookEntry? = null
    private var pendingDeepLinkPinId: String? = null
    /**
     * Held until continueLaunchIfAllowed passes its gates, then cleared and handled once.
     */
    private var pendingLaunchIntent: Intent? = null
    private var pendingWatchTarget: WatchTarget? = null
    private var pendingWindowTarget: RemoteWindowTarget? = null
    private var pendingWindowTimeout: Job? = null
    /**
     * Passed to every native bridge call.
     */
    internal var runtimeHandle = 0L
    private var startupCheckComplete = false
    internal val appContext: Context
    internal val prefs: SharedPreferences

    internal val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.DISCONNECTED)
    private val _hostName = MutableStateFlow("")
    private val _linkQuality = MutableStateFlow(ControlEvent.LinkQuality("p2p", 0, ""))
    private val _discoveredPeers = MutableStateFlow(emptyList<DiscoveredPeer>())
    private val _isDiscoveringNearby = MutableStateFlow(false)
    internal val _inRemoteWorkspace = MutableStateFlow(false)
    internal val _remoteApps = MutableStateFlow(emptyList<RemoteAppSummary>())
    private val _appIcons = MutableStateFlow(emptyMap<String, D_2>())
    private val _pendingRemoteTitle = MutableStateFlow(null as String?)
    private val _pendingRemotePinId = MutableStateFlow(null as String?)
    private val _popoverReadyIds = MutableStateFlow(emptySet<Int>())
    private val _remoteBanner = MutableStateFlow(null as RemoteAlertPayload?)
    internal val _allowControl = MutableStateFlow(true)
    private val _follows = MutableStateFlow(null as FollowDto?)
    private val _watchedPins = MutableStateFlow(emptyList<CompanionPinSummary>())
    private val _pinThumbnails = MutableStateFlow(emptyMap<String, D_2>())
    private val _inAppWatchAlert = MutableStateFlow(null as InAppWatchAlert?)
    private val _listenSessions = MutableStateFlow(emptyList<ListenSyntheticSessionUi>())
    private val _activeListenPinId = MutableStateFlow(null as String?)
    private val _privacyCurtainEnabled = MutableStateFlow(false)
    private val _privacyLockOnExit = MutableStateFlow(false)
    private val _privacyStatusMessage = MutableStateFlow("")
    private val _requiredUpdate = MutableStateFlow(null as RequiredGithubUpdate?)
    private val _launchUpdate = MutableStateFlow(null as LaunchUpdateNotice?)
    internal val _canUseApp = MutableStateFlow(false)
    private val _showLaunchIntro = MutableStateFlow(false)
    private val _selectedPinId = MutableStateFlow(null as String?)
    private val workspaceDrafts = x_2<String, WorkspaceDraftContent>()
    private val workspaceSkills = x_2<String, List<WorkspaceSkillTag>>()
    /**
     * Keyed by the last connected device id; holds the total unread alert count saved by
     * clearHostSessionState.
     */
    private val otherUnread = x_2<String, Int>()
    internal val _watchRules = MutableStateFlow(emptyMap<String, WatchRuleSnapshot?>())
    private val _listenMeta = MutableStateFlow(emptyMap<String, String>())
    private val _hostScreenLocked = MutableStateFlow(false)
    private val _keepAwakeActive = MutableStateFlow(false)
    private val _candidateWindows = MutableStateFlow(emptyList<CandidateWindowRow>())
    private val _isLoadingCandidates = MutableStateFlow(false)
    private val _selectedEntryId = MutableStateFlow(null as String?)

    private fun clearHostSessionState() {
        // The count is saved only while still connected and with a non-empty stored id. For
        // example, watched pins with 2, 0 and 5 unread store 7 under that id.
        if (_connectionPhase.value.isConnected) {
            val key = prefs.getString("last_connected_device_id", "").orEmpty()
            if (key.isNotEmpty()) {
                otherUnread[key] = _watchedPins.value.sumOf { it.unreadAlertCount }
            }
        }
        pendingWatchTarget = null
        pendingDeepLinkPinId = null
        _selectedEntryId.value = null
        resetRemoteSessionState()
        _hostName.value = ""
        _linkQuality.value = ControlEvent.LinkQuality("p2p", 0, "")
        _allowControl.value = true
        _remoteApps.value = emptyList()
        _selectedPinId.value = null
        _watchedPins.value = emptyList()
        updateStudio(null)
        _follows.value = null
        _watchRules.value = emptyMap()
        workspaceDrafts.clear()
        workspaceSkills.clear()
        _pinThumbnails.value = emptyMap()
        clearWindowPreviews()
        _listenSessions.value = emptyList()
        _listenMeta.value = emptyMap()
        _activeListenPinId.value = null
        _privacyCurtainEnabled.value = false
        _privacyLockOnExit.value = false
        _privacyStatusMessage.value = ""
        _hostScreenLocked.value = false
        _keepAwakeActive.value = false
        _candidateWindows.value = emptyList()
        _isLoadingCandidates.value = false
        _inAppWatchAlert.value = null
        _remoteBanner.value = null
    }

    /**
     * Cancels the timeout job before the target is dropped, so a pending timeout does not outlive
     * the selection it belonged to.
     */
    private fun clearPendingWindowSelection() {
        pendingWindowTimeout?.cancel()
        pendingWindowTimeout = null
        pendingWindowTarget = null
        lostWindowId = null
        _pendingRemoteTitle.value = null
        _pendingRemotePinId.value = null
    }

    /**
     * Sends the collected text as one commit, then empties the builder so the next chunk starts
     * fresh. An empty builder sends nothing.
     */
    private fun commitImeTextFlushChunk(builder: StringBuilder, model: OpenUUViewModel, windowId: Int) {
        if (builder.isNotEmpty()) {
            OpenUUNativeBridge.nativeSendTextCommit(
                model.runtimeHandle,
                windowId,
                builder.toString(),
            )
            builder.setLength(0)
        }
    }

    // Maps a connection error message to the key of the text shown to the user.
    private fun connectionFailureKey(message: String): String {
        // ROOT locale keeps lowercasing the same on every device locale; the Chinese patterns are
        // matched against the original message instead.
        val lower = message.lowercase(java.util.Locale.ROOT)
        // The first matching branch wins, so the license and network cases take priority over the
        // rate-limit and credential cases.
        return when {
            lower.contains("remote_expired") -> "license.expired"
            lower.contains("license_unavailable") -> "license.unavailable"
            lower.contains("host_update_required") -> "license.update"
            lower.contains("tailscale unavailable") -> "connection.tailscale_enable_phone"
            lower.contains("invalid tailscale address") -> "connection.tailscale_invalid"
            lower.contains("select tailscale") -> "connection.select_tailscale"
            "尝试次数过多" in message || "too many attempts" in lower || "rate limit" in lower -> "home.error_rate_limited"
            "设备代码不存在或访问密码错误" in message || "invalid pin" in lower || "wrong pin" in lower -> "home.error_bad_code_or_pin"
            // Reached only when no message pattern matched; the key then depends on whether the
            // pending connection was LAN pairing.
            pendingConnection?.isLanPairing == true -> "pair.lan_failed"
            else -> "pair.connection_failed"
        }
    }

    private fun connectionOptions(entry: DeviceBookEntry): String {
        val options = entry.connectionOptions()
        if (entry.connectionMode == ConnectionMode.PRINEREN && !entry.connectionTarget.startsWith("openuu://")) {
            val peer = findMatchingLanPeer(
                _discoveredPeers.value,
                entry.connectionTarget,
                entry.remoteDeviceId,
            )
            val address = peer?.addresses.orEmpty().firstOrNull { !looksLikeTailscaleAddress(it) }
            if (peer != null && address != null) {
                options.put("lan_address", address)
                options.put("lan_port", peer.port)
                options.put("lan_discovered", true)
            }
        }
        return options.toString()
    }

    /**
     * Safe to call many times: it returns while any gate still blocks. Runtime setup runs once,
     * but the device monitor and intent handling run on every pass that gets through.
     */
    private fun continueLaunchIfAllowed() {
        if (
            !startupCheckComplete ||
            _showLaunchIntro.value ||
            _requiredUpdate.value != null ||
            _launchUpdate.value != null
        ) {
            return
        }
        _canUseApp.value = true
        if (!didInitializeRuntime) {
            didInitializeRuntime = true
            initializeRuntime()
            registerNetworkObserver()
            registerClipboardObserver()
        }
        startSavedDeviceMonitor()
        val launchIntent = pendingLaunchIntent
        // Cleared before it is handled, so the same intent is never handled twice; without an
        // intent, the resume path runs instead.
        pendingLaunchIntent = null
        if (launchIntent != null) {
            handleIncomingIntent(launchIntent)
        } else {
            onAppResumed()
        }
    }

    /**
     * Returns null on any failure, including malformed base64 or bytes that BitmapFactory cannot
     * decode.
     */
    private fun decodeB64Bitmap(base64: String): D_2? = try {
        val raw = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(raw, 0, raw.size)?.let { bmp -> g_2(bmp) }
    } catch (e: kotlin.Throwable) { null }

    /**
     * Works on a copy of the icon map, skipping blank icons and bundle ids already present. It
     * publishes the map only if something was added, so each bundle id is decoded at most once.
     */
    private fun decodeIconsFromApps(list: List<RemoteAppSummary>) {
        if (list.isEmpty()) return
        viewModelScope.launch(C_2.a) {
            val cur = _appIcons.value.toMutableMap()
            var changed = false
            list.forEach { app ->
                if (app.iconPngB64.isNotBlank() && !cur.containsKey(app.bundleId)) {
                    val icon = decodeB64Bitmap(app.iconPngB64)
                    if (icon != null) { cur[app.bundleId] = icon; changed = true }
                }
            }
            if (changed) _appIcons.value = cur
        }
    }

    /**
     * Shares the icon map, keyed by bundle id, with decodeIconsFromApps, so an icon decoded from
     * either source counts for both. A null pin icon is treated as blank.
     */
    private fun decodeIconsFromPins(list: List<CompanionPinSummary>) {
        if (list.isEmpty()) return
        viewModelScope.launch(C_2.a) {
            val cur = _appIcons.value.toMutableMap()
            var changed = false
            list.forEach { pin ->
                val b64 = pin.iconBase64.orEmpty()
                if (b64.isNotBlank() && !cur.containsKey(pin.bundleID)) {
                    val icon = decodeB64Bitmap(b64)
                    if (icon != null) { cur[pin.bundleID] = icon; changed = true }
                }
            }
            if (changed) _appIcons.value = cur
        }
    }

    /**
     * Computed once, on first access. It is true if any decoder (not an encoder) lists video/hevc.
     */
    private val hasHevcDecoder: Boolean by kotlin.lazy {
        android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS)
            .codecInfos.any { info ->
                !info.isEncoder && "video/hevc" in info.supportedTypes
            }
    }

    private fun readEnrollmentPref(model: OpenUUViewModel, key: String): String? {
        return model.prefs.getString(key, null)
    }

    /**
     * apply() writes in the background. A null value removes the key rather than storing an empty
     * string.
     */
    private fun writeEnrollmentPref(model: OpenUUViewModel, key: String, value: String?) {
        model.prefs.edit().putString(key, value).apply()
    }

    /**
     * The job is always cancelled, but the NSD, native and lock teardown runs only while discovery
     * is flagged active, so repeated calls do nothing.
     */
    private fun finishNearbyDiscovery() {
        nearbyDiscoveryJob?.cancel()
        nearbyDiscoveryJob = null
        if (!_isDiscoveringNearby.value) return
        stopNsdDiscovery()
        OpenUUNativeBridge.nativeStopDiscovery(runtimeHandle)
        // A failure to release the lock is swallowed, so the discovery flag is still cleared.
        runCatching {
            if (multicastLock?.isHeld == true) multicastLock?.release()
        }
        _isDiscoveringNearby.value = false
    }

    internal fun firstPicture(generation: Long) {
        val windowId = activeWindowIdAtomic
        // Drops the callback if it comes from an older decoder, if no window is active, or if the
        // user has left the remote workspace.
        if (generation != decoderGeneration || windowId == 0 || !_inRemoteWorkspace.value) return
        layoutWait?.cancel()
        layoutWait = viewModelScope.launch {
            // windowId is captured when the call is made, so later changes to activeWindowIdAtomic
            // do not affect this job.
            firstPictureWork(generation, this@OpenUUViewModel, windowId)
        }
    }

    private fun ignoreTelemetry(telemetry: VideoTelemetry) {
        // Telemetry from popover decoders is not used.
    }

    private fun requestKeyframe(model: OpenUUViewModel, windowId: Int) {
        model.requestKeyframeForWindow(windowId)
    }

    private fun markPopoverReady(model: OpenUUViewModel, windowId: Int, gen: Long) {
        // Adding to a set makes repeated ready signals for the same window harmless.
        model._popoverReadyIds.value = model._popoverReadyIds.value + windowId
    }

    /**
     * Builds only the path under the app's private files directory; the directory is not created
     * here.
     */
    private fun getTransportConfigDirectory(): java.io.File = java.io.File(appContext.filesDir, "openuu_cfg")
}
