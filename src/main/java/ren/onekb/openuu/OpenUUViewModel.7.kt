/*
 * Keeps the state of one remote-host session and connects a native runtime to the StateFlows the
 * UI reads. The runtime is created through OpenUUNativeBridge and given nativeListener. Most of
 * its callbacks hop onto viewModelScope, and each one either parses JSON into VideoTelemetry or
 * passes a status string to handleStatusMessage, which moves ConnectionPhase between Idle,
 * Connecting, Connected and Error. The preference "last_connected_device_id" and the device book
 * tie deep links, timeout reconnects and studio enrollment to one saved device. initializeRuntime
 * must run first, because methods that call the runtime return early or do nothing while
 * runtimeHandle is 0.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodecList
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.diag.ConnectionDebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.sensitiveDiagnosticText
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Zero means no runtime exists. It is set once by initializeRuntime and passed to every native
     * call that needs the runtime.
     */
    private var runtimeHandle: Long = 0L
    val appContext: Context = application.applicationContext
    /**
     * The same preferences instance backs the device book repository, the debug log and the keys
     * read directly below.
     */
    val prefs: SharedPreferences = appContext.getSharedPreferences("tally.settings", Context.MODE_PRIVATE)
    val deviceBookRepo: DeviceBookRepository = DeviceBookRepository(prefs)
    val connectionDebugLog: ConnectionDebugLog = ConnectionDebugLog(prefs)
    /**
     * NSD results are stored by key and merged with rustPeers only when publishMergedPeers runs.
     */
    private val nsdPeersMap = mutableMapOf<String, DiscoveredPeer>()
    private var rustPeers: List<DiscoveredPeer> = emptyList()
    /**
     * Together with lastConnectPin, these values are passed to sensitiveDiagnosticText so that log
     * lines about connecting are built with the current target and PIN.
     */
    private var lastConnectTarget: String = appContext.getString(R.string.app_name)
    private var lastConnectPin: String = ""
    /**
     * On a timeout disconnect, its remote id, port, target and mode must match the last saved
     * device before a reconnect is tried.
     */
    private var pendingConnection: DeviceBookEntry? = null
    /**
     * While true, a timeout disconnect does not start an automatic reconnect.
     */
    private var usedTimeoutRetry: Boolean = false
    private var clipboardListenerRegistered: Boolean = false
    private val _connectionSource = MutableStateFlow("")
    val _scannedPairing = MutableStateFlow<ScannedPairing?>(null)
    private val _tailscaleReady = MutableStateFlow(false)
    val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    private val _showsPairingPinPrompt = MutableStateFlow(false)
    private val _hostName = MutableStateFlow(appContext.getString(R.string.app_name))
    private val _discoveredPeers = MutableStateFlow<List<DiscoveredPeer>>(emptyList())
    val _deviceBook = MutableStateFlow<List<DeviceBookEntry>>(emptyList())
    /**
     * This flag also blocks the timeout reconnect, and it is volatile so reads on other threads
     * see the latest write.
     */
    @Volatile
    private var userManuallyDisconnected: Boolean = false
    private val _identitySnapshot = MutableStateFlow(IdentitySnapshot.empty())
    val _activeWindowId = MutableStateFlow(-1)
    /**
     * A volatile copy of the active window id that can be read off the main thread without going
     * through the flow.
     */
    @Volatile
    private var activeWindowIdAtomic: Int = -1
    val _videoTelemetry = MutableStateFlow(VideoTelemetry())
    val _allowControl = MutableStateFlow(true)
    private val _studio = MutableStateFlow<StudioState?>(null)
    private val enrollment = StudioEnrollment()
    val _canUseApp = MutableStateFlow(true)
    val _autoReconnectLastMac = MutableStateFlow(false)
    val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    private var pendingWatchTarget: WatchTarget? = null
    private var pendingDeepLinkPinId: String? = null
    private val _hostScreenLocked = MutableStateFlow(false)
    private var appIsVisible: Boolean = false
    /**
     * Reset to false each time a "connected to host:" status is handled.
     */
    var hevcFailedThisSession: Boolean = false
        private set

    /**
     * When already connected to device code "A" and the link targets "B", the alert id is parked
     * and the app switches to "B" if "B" is in the book; if "B" is missing, the method returns and
     * nothing changes. A blank target or a matching code opens the pin straight away.
     */
    private fun handleRemoteOrAlertDeepLink(alertId: String, target: String) {
        pendingWatchTarget = null
        if (_connectionPhase.value.isConnected()) {
            val lastDeviceId = prefs.getString("last_connected_device_id", "") ?: ""
            val connectedCode = _deviceBook.value.firstOrNull { it.id == lastDeviceId }?.deviceCode ?: ""
            if (!target.isBlank() && connectedCode != target) {
                val entry = _deviceBook.value.firstOrNull { it.deviceCode == target } ?: return
                pendingDeepLinkPinId = alertId.takeIf { !it.isBlank() }
                connectToDeviceBookEntry(entry)
                return
            }
            if (!alertId.isBlank()) openWatchedPinRemoteById(alertId)
            return
        }
        // The parked id is used later, either after "connected to host:" or when a pin snapshot
        // arrives, whichever comes first.
        if (!alertId.isBlank()) pendingDeepLinkPinId = alertId
        val matchedEntry = if (!target.isBlank()) {
            _deviceBook.value.firstOrNull { it.deviceCode == target }
        } else {
            null
        }
        val lastDeviceId = prefs.getString("last_connected_device_id", "") ?: ""
        // Without a target code, fall back to the last connected device, then to the most recently used one.
        val targetEntry = matchedEntry ?: if (target.isBlank()) {
            _deviceBook.value.firstOrNull { it.id == lastDeviceId }
                ?: _deviceBook.value.maxByOrNull { it.lastConnectedMs }
        } else {
            null
        }
        // A connection only starts from Idle, so in Error or Connecting the parked id waits for a
        // later connect.
        if (targetEntry != null && _connectionPhase.value is ConnectionPhase.Idle) connectToDeviceBookEntry(targetEntry)
    }

    /**
     * Native status strings are matched by prefix. Text that matches no prefix is only logged, and
     * only while connecting.
     */
    internal fun handleStatusMessage(raw: String) {
        val msg = raw.trim()
        // Messages are logged only while connecting or on disconnects, and each one is first
        // passed through sensitiveDiagnosticText with the last target and PIN.
        if (_connectionPhase.value.isConnecting() || msg.startsWith("disconnected")) connectionDebugLog.recordMessage(sensitiveDiagnosticText(msg, lastConnectTarget, lastConnectPin))
        when {
            msg.startsWith("connected to host:") -> {
                // A late "connected" that arrives after the attempt stopped being Connecting is
                // ignored.
                if (!_connectionPhase.value.isConnecting()) return
                val name = msg.substringAfter("connected to host:")
                    .substringBefore(" (")
                    .trim()
                    .ifEmpty { L10n.t("pair.computer") }
                    .replace("openuu", "Tally", ignoreCase = true)

                _hostName.value = name
                // The phase becomes Connected before identity, quality and pin-snapshot requests
                // go out, so handlers that check isConnected see the new session.
                _connectionPhase.value = ConnectionPhase.Connected(name)
                finishNearbyDiscovery()
                storeSuccessfulConnection(name)
                refreshIdentityAndBook()
                hevcFailedThisSession = false
                // Sends an audio control message with both flags false as soon as the session is
                // up.
                OpenUUNativeBridge.nativeSendAudioControl(runtimeHandle, false, false)
                sendCurrentStreamQuality()
                requestPrineRenSnapshot()
                // The parked id is cleared before the pin is opened, so it is opened once for this
                // connect.
                pendingDeepLinkPinId?.let { pendingId ->
                    pendingDeepLinkPinId = null
                    openWatchedPinRemoteById(pendingId)
                }
            }
            msg.startsWith("connect failed:") -> {
                val detail = msg.substringAfter("connect failed:").trim()
                // A failure reported after the attempt has stopped being Connecting changes
                // nothing.
                if (!_connectionPhase.value.isConnecting()) return
                var localizedKey = connectionFailureKey(detail)
                // A bad-code-or-PIN failure with no PIN entered asks the user for a pairing PIN
                // instead of only showing the error.
                if (localizedKey == "home.error_bad_code_or_pin" && lastConnectPin.isEmpty()) {
                    _showsPairingPinPrompt.value = true
                }
                resetRemoteSessionState()
                _connectionPhase.value = ConnectionPhase.Error(
                    L10n.t(localizedKey),
                )
            }
            msg.startsWith("disconnected") || msg.startsWith("closed") -> {
                // Both flags are read before the phase is overwritten below. A drop during
                // connecting becomes a failure, and a drop from Connected or Idle becomes Idle.
                val wasConnecting = _connectionPhase.value.isConnecting()
                val wasConnected = _connectionPhase.value.isConnected()
                if (wasConnected) clearHostSessionState() else resetRemoteSessionState()
                _connectionPhase.value = if (wasConnecting) {
                    ConnectionPhase.Error(L10n.t("pair.connection_failed"))
                } else {
                    ConnectionPhase.Idle
                }
                if (wasConnected) {
                    _connectionSource.value = ""
                    // An automatic reconnect needs all of these: a timeout message, no earlier
                    // timeout retry, a visible app, permission to use the app, the auto-reconnect
                    // setting on, no manual disconnect and no scanned pairing waiting.
                    if (
                        msg == "disconnected from host: timeout" &&
                        !usedTimeoutRetry &&
                        appIsVisible &&
                        _canUseApp.value &&
                        _autoReconnectLastMac.value &&
                        !userManuallyDisconnected &&
                        _scannedPairing.value == null
                    ) {
                        val lastDeviceId = prefs.getString("last_connected_device_id", "") ?: ""
                        // The last device must have a non-blank remote id equal to
                        // pendingConnection's, with the same port, target and mode. A null
                        // pendingConnection never matches, because a non-blank id cannot equal
                        // null.
                        val lastEntry = _deviceBook.value.firstOrNull {
                            it.id == lastDeviceId &&
                                !it.remoteDeviceId.isNullOrBlank() &&
                                it.remoteDeviceId == pendingConnection?.remoteDeviceId &&
                                it.port == pendingConnection?.port &&
                                it.connectionTarget == pendingConnection?.connectionTarget &&
                                it.connectionMode == pendingConnection?.connectionMode
                        }
                        if (lastEntry != null) {
                            beginConnection(lastEntry, lastEntry.id, true)
                            // Returning here skips the disconnect toast and the discovery refresh.
                            return
                        }
                    }
                    showToast(L10n.t("common.disconnected"))
                    refreshDiscoveryAndProbes()
                }
            }
        }
    }

    /**
     * State callbacks hop onto viewModelScope before touching flows, while frame, generation and
     * audio callbacks are handled on the thread that calls them.
     */
    private val nativeListener = object : OpenUUNativeListener {
        override fun onConfig(virtualW: Int, virtualH: Int, displayW: Int, displayH: Int) {
            viewModelScope.launch {
                // A virtual size of zero or less is dropped, while display sizes are stored
                // without a check.
                if (virtualW <= 0 || virtualH <= 0) return@launch
                _videoTelemetry.value = _videoTelemetry.value.copy(
                    virtualWidth = virtualW,
                    virtualHeight = virtualH,
                    displayWidth = displayW,
                    displayHeight = displayH,
                )
            }
        }
        override fun onWindows(windowsJson: String) {
            viewModelScope.launch {
                val current = _videoTelemetry.value
                // Any parse error clears the window list. Missing fields take defaults, such as
                // windowId -1 and zero geometry.
                val windows = try {
                    val arr = JSONArray(windowsJson)
                    (0 until arr.length()).map { i ->
                        val obj = arr.getJSONObject(i)
                        WindowDescriptor(
                            windowId = obj.optInt("windowId", -1),
                            title = obj.optString("title", ""),
                            processId = obj.optInt("processId", 0),
                            processName = obj.optString("processName", ""),
                            x = obj.optDouble("x", 0.0),
                            y = obj.optDouble("y", 0.0),
                            width = obj.optDouble("width", 0.0),
                            height = obj.optDouble("height", 0.0),
                        )
                    }
                } catch (_: Throwable) { emptyList() }
                _videoTelemetry.value = current.copy(windows = windows)
            }
        }
        override fun onCodec(fourCCInt: Int, colorDepth: Int, profile: Int) {
            viewModelScope.launch {
                val current = _videoTelemetry.value
                _videoTelemetry.value = current.copy(
                    codecFourCC = fourCCInt,
                    videoColorDepth = colorDepth,
                    videoProfile = profile,
                )
            }
        }
        override fun onError(message: String) {
            viewModelScope.launch {
                OpenUULogger.e(message)
                // Errors and statuses share one handler, so an error text such as "connect failed:
                // ..." changes the phase the same way a status does.
                handleStatusMessage(message)
            }
        }

        override fun onStatus(message: String) {
            viewModelScope.launch {
                OpenUULogger.i(message)
                handleStatusMessage(message)
            }
        }

        override fun onFrame(data: ByteArray, generation: Long, frameNumber: Long, windowId: Int) {
            if (appIsVisible && generation <= 1) return
            // Frames are handed to the decoder path directly on the calling thread, without the
            // viewModelScope hop.
            offerMainVideoFrame(data, generation, frameNumber, windowId)
        }
        override fun onGeneration(generation: Long) {
            offerMainVideoGeneration(generation)
        }
        override fun onNeedKeyframe(windowId: Int) {
            viewModelScope.launch { OpenUUNativeBridge.nativeRequestKeyframe(runtimeHandle, windowId) }
        }
        override fun onAudioFrame(data: ByteArray, generation: Long, frameNumber: Long) {
            audioPlayer.offer(generation, frameNumber, data)
        }
        override fun onAudioGeneration(generation: Long) {
            audioPlayer.startGeneration(generation)
        }
        override fun onHostSystemState(state: HostSystemState) {
            viewModelScope.launch {
                // An automatic unlock is sent only for a full snapshot showing the host locked,
                // with control allowed and app use not yet granted.
                _hostScreenLocked.value = state.displayState == "locked"
                if (
                    state.displayState == "locked" &&
                    state.snapshot &&
                    _allowControl.value &&
                    !_canUseApp.value
                ) {
                    performAppAction(PrineRenCompanionProtocol.appActionUnlockHost, "", 0, 0)
                }
            }
        }
        override fun onPinSnapshot(snapshot: PinSnapshot) {
            viewModelScope.launch {
                _studio.value = snapshot.studio
                // Only "team" snapshots go through enrollment. When one is accepted, app use is
                // granted and control follows the companion setting, which defaults to true.
                if (snapshot.kind == "team") {
                    if (enrollment.acceptSnapshot(snapshot, snapshot.studio)) {
                        _canUseApp.value = true
                        _allowControl.value = snapshot.state?.companion?.appControlEnabled ?: true
                    }
                }
                offerStudioEnrollment()
                // A delta with no pins stops here, after the studio state and enrollment have
                // already been updated.
                if (snapshot.pins.isEmpty() && !snapshot.snapshot) return@launch
                mergeAlertsIntoPins(snapshot.pins, snapshot.alerts, snapshot.snapshot)
                val deepLinkPinId = pendingDeepLinkPinId
                if (deepLinkPinId != null) {
                    pendingDeepLinkPinId = null
                    // The fallback title comes from the matching pin in this same snapshot, if
                    // there is one.
                    openWatchedPinRemoteById(deepLinkPinId, fallbackTitle = snapshot.pins.firstOrNull { it.id == deepLinkPinId }?.title)
                }
            }
        }
        override fun onPinStreamState(streamsJson: String) {
            viewModelScope.launch {
                val streams = try {
                    val arr = JSONArray(streamsJson)
                    (0 until arr.length()).map { i ->
                        val obj = arr.getJSONObject(i)
                        PrineRenStreamDiagnosticsSnapshot(
                            pinId = obj.optString("pin_id", ""),
                            streaming = obj.optBoolean("streaming", false),
                            source = obj.optString("source").takeIf { it.isNotBlank() },
                            status = obj.optString("status").takeIf { it.isNotBlank() },
                            error = obj.optString("error").takeIf { it.isNotBlank() },
                            updatedMs = obj.optLong("updated_ms").takeIf { it > 0 },
                        )
                    }
                } catch (_: Throwable) { emptyList() }
                _videoTelemetry.value = _videoTelemetry.value.copy(
                    pinStreams = streams.associateBy { it.pinId },
                )
            }
        }
        override fun onPinControlOverlayState(stateJson: String?) {
            viewModelScope.launch {
                val overlays = try {
                    // A null state is parsed as "{}", which empties the overlay map.
                    val root = JSONObject(stateJson ?: "{}")
                    val nextOverlays = mutableMapOf<String, PinControlOverlayState>()
                    // The JSON is nested as operations, then source, then node id. Overlays are
                    // keyed only by node id, so the same node under two sources keeps whichever is
                    // read last.
                    val operations = root.optJSONObject("operations") ?: JSONObject()
                    val sourceKeys = operations.keys()
                    sourceKeys.forEach { sourceKey ->
                        val operationsBySource = operations.optJSONObject(sourceKey) ?: return@forEach
                        val nodeKeys = operationsBySource.keys()
                        nodeKeys.forEach { nodeId ->
                            val operation = operationsBySource.optJSONObject(nodeId) ?: return@forEach
                            val nodeState = operation.optJSONObject("state")
                            val current = if (nodeState != null) nodeState.optJSONObject("current") else null
                            nextOverlays[nodeId] = PinControlOverlayState(
                                operation = PinControlNodeOperationState(
                                    phase = operation.optString("phase").takeIf { it.isNotBlank() && it != "null" },
                                    error = operation.optString("error").takeIf { it.isNotBlank() && it != "null" },
                                ),
                                currentState = current,
                            )
                        }
                    }
                    nextOverlays
                } catch (_: Throwable) {
                    emptyMap()
                }
                _videoTelemetry.value = _videoTelemetry.value.copy(pinControlOverlays = overlays)
            }
        }
        override fun onPinScriptStates(statesJson: String) {
            viewModelScope.launch {
                val states = scriptStatesFromJson(statesJson)
                // The running count and the per-script map come from one parse, so the two always
                // agree.
                _videoTelemetry.value = _videoTelemetry.value.copy(activeWorkflowCount = states.count { it.running }, scriptStates = states.associateBy { it.scriptId })
            }
        }
        override fun onPinScriptRun(scriptId: String, status: String, completed: Boolean, hasError: Boolean) {
            viewModelScope.launch {
                val current = _videoTelemetry.value
                // Unknown script ids leave the states unchanged, but the completion toast below is
                // still shown.
                current.scriptStates[scriptId]?.let { state ->
                    val states = current.scriptStates.toMutableMap()
                    states[scriptId] = state.copy(status = status, running = status == "running", updatedMs = System.currentTimeMillis())
                    _videoTelemetry.value = current.copy(scriptStates = states)
                }
                if (completed) {
                    showToast(L10n.t(if (hasError) "pindetail.script_error" else "pindetail.script_done"))
                }
            }
        }
        override fun onPinScriptEvent(scriptId: String, message: String, level: String) = Unit
        override fun onPinWatchEvent(eventId: String, kind: String, title: String, body: String, updatedMs: Long) = Unit
        override fun onPinForegroundState(pinId: String, viewportJson: String?, sessionSize: com.tally.infographic.PinBaseSize) {
            viewModelScope.launch {
                // A null result from apply leaves the telemetry and the viewport untouched.
                pinForegroundSession.apply(viewportJson, sessionSize)?.let { applied ->
                    val current = _videoTelemetry.value
                    _videoTelemetry.value = current
                        .copy(
                            pinVideoResolutions = current.pinVideoResolutions + (applied.pinId to applied.resolution),
                            pinForegroundViewported = true,
                        )
                    // The viewport is synced after the new resolution has been published.
                    syncPinForegroundViewport()
                }
            }
        }
    }

    /**
     * Reports true if any decoder, never an encoder, lists "video/hevc" in any letter case. Any
     * exception while querying the codec list gives false.
     */
    private fun probeHevcDecoder(): Boolean {
        return runCatching {
            val list = MediaCodecList(MediaCodecList.REGULAR_CODECS)
            list.codecInfos.any { !it.isEncoder && it.supportedTypes.any { t -> t.equals("video/hevc", ignoreCase = true) } }
        }.getOrDefault(false)
    }

    /**
     * Any one of three sources counts as unread: a positive unread count, pending bot items in the
     * live watch state, or a timeline item marked unread.
     */
    private fun hasUnreadAlerts(pin: CompanionPinSummary): Boolean {
        if (pin.unreadAlertCount > 0) return true
        val watchState = _watchRules.value[pin.id]
        if (watchState?.live?.bot?.pending.orEmpty().isNotEmpty()) return true
        return watchState?.timelineItems.orEmpty().any { it.unread == true }
    }

    private fun initializeRuntime() {
        // Both directories are created before their paths are handed to the native side, which
        // happens before the runtime is created.
        val dir = getTransportConfigDirectory().also { it.mkdirs() }
        val cacheDir = File(appContext.cacheDir, "openuu_cache").also { it.mkdirs() }
        OpenUUNativeBridge.nativeInitAndroidContext(appContext)
        OpenUUNativeBridge.nativeSetAppDirs(dir.absolutePath, cacheDir.absolutePath)
        // A null or blank device model falls back to a fixed name.
        val androidName = Build.MODEL?.takeIf { !it.isBlank() } ?: "PrineRen-Android"
        runtimeHandle = OpenUUNativeBridge.nativeCreateRuntime(androidName, nativeListener)
        // The log line records whether runtime creation returned a non-zero handle.
        connectionDebugLog.recordMessage("\u4f20\u8f93\u7ec4\u4ef6\u542f\u52a8 ok=${runtimeHandle != 0L}")
        // Network preferences and identity are applied only when a runtime was created.
        if (runtimeHandle != 0L) {
            applyNetworkPreference()
            refreshIdentityAndBook()
        }
    }

    /**
     * For device "d1" and target "Main", the key is "tally.lastWindow.d1.main". With no saved
     * device the middle segment is empty, giving "tally.lastWindow..main".
     */
    internal fun lastWindowKey(target: String): String {
        val deviceId = prefs.getString("last_connected_device_id", "")
        return "tally.lastWindow.$deviceId.${target.lowercase()}"
    }

    private fun storeVideoTelemetry(telemetry: VideoTelemetry) {
        _videoTelemetry.value = telemetry
    }

    private fun requestKeyframeOnActiveWindow() {
        requestKeyframeForWindow(_activeWindowId.value)
    }

    private fun startActiveWindowDecoder(generation: Long) {
        // The window id is read when this method is called, not when the launched block runs.
        // Main.immediate runs the block at once if the caller is already on the main thread.
        val windowId = activeWindowIdAtomic
        viewModelScope.launch(Dispatchers.Main.immediate) {
            mainVideoDecoderWindowUpdate(windowId, generation)
        }
    }

    private fun startGenerationDecoder(generation: Long) {
        // Plain Main always posts the update, so it runs after the current main-thread work
        // finishes.
        viewModelScope.launch(Dispatchers.Main) {
            mainVideoDecoderGenerationUpdate(generation)
        }
    }

    private fun offerStudioEnrollment() {
        val studio = _studio.value ?: return
        // An enrollment request is considered only while connected, with control allowed and the
        // host screen unlocked. The final decision also depends on the studio state and the last
        // device id.
        val isEligible = _connectionPhase.value.isConnected() &&
            _allowControl.value &&
            !_hostScreenLocked.value
        val lastDeviceId = prefs.getString("last_connected_device_id", "") ?: ""
        if (enrollment.shouldRequest(studio, lastDeviceId, isEligible)) {
            studioCommand("request")
        }
    }

    fun publishMergedPeers() {
        // Peers without a primary address are dropped, and the rest are sorted by name and then by
        // address, which keeps the published order stable.
        val merged = Companion.mergeDiscoveredPeers(rustPeers, nsdPeersMap.values)
            .filter { !it.primaryAddress.isNullOrBlank() }
            .sortedWith(compareBy<DiscoveredPeer> { it.name }.thenBy { it.primaryAddress })
        _discoveredPeers.value = merged
    }

    private fun refreshIdentityAndBook() {
        // Does nothing without a runtime. Otherwise the book is rebuilt from the runtime's trusted
        // peers and every saved device is probed.
        if (runtimeHandle == 0L) return
        val json = OpenUUNativeBridge.nativeGetIdentityJson(runtimeHandle)
        val snapshot = IdentitySnapshot.parse(json)
        _identitySnapshot.value = snapshot
        val book = deviceBookRepo.syncFromTrustedPeers(snapshot.trustedPeers)
        _deviceBook.value = book
        probeSavedDevices(book)
    }

    internal fun refreshTailscaleState(): Boolean {
        // The exact text "[]" from the native call means no addresses, and any other text counts
        // as ready.
        val ready = runtimeHandle != 0L && OpenUUNativeBridge.nativeGetTailscaleAddresses() != "[]"
        _tailscaleReady.value = ready
        return ready
    }

    private fun registerClipboardObserver() {
        // The listener is added at most once. The flag is set only after the add succeeds, and an
        // exception leaves it false so a later call can try again.
        if (clipboardListenerRegistered) return
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        runCatching {
            clipboard.addPrimaryClipChangedListener { syncClipboardIfNeeded(clipboard) }
            clipboardListenerRegistered = true
        }
    }

}
