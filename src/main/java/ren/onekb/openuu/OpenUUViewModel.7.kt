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

import logging.sensitiveDiagnosticText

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
    val _scannedPairing = MutableStateFlow<ScannedPairing?>(null)
    val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    private val _hostName = MutableStateFlow(appContext.getString(R.string.app_name))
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
    private val enrollment = StudioEnrollment()
    val _canUseApp = MutableStateFlow(true)
    val _autoReconnectLastMac = MutableStateFlow(false)
    val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    private var appIsVisible: Boolean = false
    /**
     * Reset to false each time a "connected to host:" status is handled.
     */
    var hevcFailedThisSession: Boolean = false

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
            if (!appIsVisible && generation <= 1) return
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

}
