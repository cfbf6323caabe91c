/*
 * Connects the app's UI state to a native runtime reached through OpenUUNativeBridge, using a
 * handle that must be non-zero before any native call. It finds nearby peers by merging the native
 * peer list with NSD results and probes saved devices for reachability. It also pushes clipboard
 * text and drives remote app windows (close, previews, resize, keyframes) and listen sessions,
 * mostly as JSON messages sent through sendPrineRenExt. UI-facing state lives in MutableStateFlow
 * fields, and user choices are saved in the "skybridge" SharedPreferences file.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import snug.SnugSpec

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    private val prefs: SharedPreferences =
        application.getSharedPreferences("skybridge", Context.MODE_PRIVATE)
    /**
     * Zero means no native runtime is attached; most methods below return early in that case.
     */
    private var runtimeHandle = 0L
    private var appIsVisible = false

    private var rustPeers: List<DiscoveredPeer> = emptyList()
    /**
     * A LinkedHashMap keeps NSD peers in the order they were inserted when they are merged with
     * the native peers.
     */
    private val nsdPeersMap = linkedMapOf<String, DiscoveredPeer>()

    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Home)
    private val _connectionSource = MutableStateFlow("main")
    /**
     * Lets only one saved-device probe run at a time; it is claimed with compareAndSet in
     * probeSavedDevices.
     */
    private val probeRunning = AtomicBoolean(false)

    private val _isDiscoveringNearby: MutableStateFlow<Boolean>
    private val _inRemoteWorkspace: MutableStateFlow<Boolean>
    private val _remoteApps: MutableStateFlow<List<RemoteAppSummary>>
    private val _windowTopology: MutableStateFlow<List<WindowTopologyItem>>
    private val _activeWindowId: MutableStateFlow<Int>
    private val _newWindowBanner: MutableStateFlow<NewWindowFollowBanner?>
    private val _streamQualityPreset: MutableStateFlow<StreamQualityPreset>
    private val _viewportLogicalSize: MutableStateFlow<e0.f_2>
    private val _allowControl: MutableStateFlow<Boolean>
    private val _activeListenPinId: MutableStateFlow<String?>
    private val _activeAdaptState: MutableStateFlow<PrineRenAdaptState>
    private val _isLoadingCandidates: MutableStateFlow<Boolean>
    private val _snugSpec: MutableStateFlow<SnugSpec>

    private var pendingConnection: DeviceBookEntry? = null
    private var pendingWindowTarget: RemoteWindowTarget? = null
    /**
     * Zero stands for "no previous window", matching the non-zero checks in
     * returnToPreviousWindow.
     */
    private var previousWindowId = 0
    private var lastSentClipHash: String? = null
    private var closeRefresh: Job? = null

    /**
     * Holds the random request ID of the latest preview request; each new request replaces it.
     */
    private var previewRequest: String? = null

    /**
     * Builds one JSON object per saved device that has a target and hands the whole array to the
     * native probe.
     */
    fun probeSavedDevices(entries: List<DeviceBookEntry> = savedDevices()) {
        if (runtimeHandle == 0L || entries.isEmpty()) return
        // If another probe holds the flag, this call does nothing rather than queueing.
        if (!probeRunning.compareAndSet(false, true)) return
        
        val array = org.json.JSONArray()
        val validSaved = entries.filter { it.connectionTarget.isNotBlank() }
        
        for (entry in validSaved) {
            val obj = entry.connectionOptions()
            // The ID joins the entry ID and the mode's wire name, e.g. entry "a1" in mode "lan"
            // gives "a1:lan".
            obj.put("id", "${entry.id}:${entry.connectionMode.wireName}")
            obj.put("target", entry.connectionTarget)
            obj.put("pin", entry.savedPin)
            obj.put("port", entry.port)
            array.put(obj)
        }

        // The flag is released here only when there was nothing to send or the native call
        // returned non-zero; after a zero return it stays set, so later probes are skipped until
        // something else clears it.
        if (array.length() == 0 || OpenUUNativeBridge.nativeProbeDevicesOnline(runtimeHandle, array.toString()) != 0) {
            probeRunning.set(false)
        }
    }

    fun pushClipboardTextToHost() {
        if (runtimeHandle == 0L) return
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? android.content.ClipboardManager ?: return
        // Only the first clip item is read; a missing clip or item yields an empty string and
        // triggers the empty-clipboard toast.
        val text = clipboard.primaryClip?.getItemAt(0)?.coerceToText(appContext)?.toString().orEmpty()
        if (text.isEmpty()) {
            showToast("手机剪贴板为空")
            return
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        val hash = sha256Hex(bytes)
        // The hash is stored before sending, and the same value goes to the host with the text.
        lastSentClipHash = hash
        OpenUUNativeBridge.nativeSendClipboardText(runtimeHandle, hash, text)
        showToast(L10n.t("vm.clipboard_pushed"))
    }

    private var nearbyDiscoveryJob: kotlinx.coroutines.Job? = null

    fun refreshDiscoveryAndProbes() {
        if (runtimeHandle == 0L || !appIsVisible) return
        // A non-null nearbyDiscoveryJob marks a scan in progress, so overlapping scans are
        // refused; scans also don't start while connected.
        if (_connectionPhase.value.isConnected || nearbyDiscoveryJob != null) return
        
        // Old results are cleared and published first, so the UI shows an empty list as the new
        // scan begins.
        rustPeers = emptyList()
        nsdPeersMap.clear()
        publishMergedPeers()
        acquireMulticastLock()
        
        val startOk = OpenUUNativeBridge.nativeStartDiscovery(runtimeHandle) == 0
        startNsdDiscoveryIfNeeded()
        
        _isDiscoveringNearby.value = true
        nearbyDiscoveryJob = viewModelScope.launch {
            // Polls the native peer list once a second for five seconds; if the native start
            // failed, only NSD peers can appear.
            repeat(5) {
                delay(1000L)
                if (startOk) {
                    rustPeers = DiscoveredPeer.parseList(OpenUUNativeBridge.nativeListPeersJson(runtimeHandle))
                    publishMergedPeers()
                }
            }
            // The job reference is cleared before finishing, so a new scan can start once this one
            // ends.
            nearbyDiscoveryJob = null
            finishNearbyDiscovery()
        }
        // 立刻探测存档设备是否在线
        probeSavedDevices()
    }

    fun renameListenSpeaker(pinId: String, entryId: String?, newName: String) {
        // Blank names are ignored; the trimmed name is what gets sent and shown in the toast.
        val n = newName.trim()
        if (n.isEmpty()) return
        val body = JSONObject().apply {
            put("pinId", pinId)
            if (!entryId.isNullOrBlank()) put("entryId", entryId)
            put("newName", n)
        }.toString()
        sendPrineRenExt("listen_rename_speaker", body)
        showToast("已同步说话人名称：$n")
    }

    fun requestCandidateWindows() {
        // Only turned on here; whatever handles the candidate list reply has to turn it off.
        _isLoadingCandidates.value = true
        sendPrineRenExt("watch_list_candidates", "{}")
    }

    fun requestPrineRenSnapshot() {
        sendPrineRenExt("watch_request_snapshot", "{}")
    }

    fun requestHostAppLibrary(askGpuPreviews: Boolean) {
        if (runtimeHandle == 0L) return
        // Any exception from the extended request counts as status -1, so it falls through to the
        // plain request, whose errors are dropped.
        val status = runCatching {
            OpenUUNativeBridge.nativeRequestAppListEx(runtimeHandle, askGpuPreviews)
        }.getOrDefault(-1)
        if (status != 0) {
            runCatching { OpenUUNativeBridge.nativeRequestAppList(runtimeHandle) }
        }
    }

    fun requestKeyframe() {
        val windowId = _activeWindowId.value
        if (windowId != 0) requestKeyframeForWindow(windowId)
    }

    fun requestRestoreAllHostWindows() {
        if (runtimeHandle == 0L) return
        sendPrineRenExt("restore_all_windows", "{}")
        showToast(L10n.t("settings.restore_windows_sent"))
    }

    fun requestWindowClose(window: AppWindowBrief) {
        // Does nothing without control rights, outside the workspace, or while a window switch is
        // pending.
        if (!_allowControl.value || !_inRemoteWorkspace.value || pendingWindowTarget != null) return
        if (window.ownerPid <= 0L) return

        val bundleId = _activeAdaptState.value.bundleId
        val summary = _remoteApps.value.firstOrNull { it.bundleId.equals(bundleId, ignoreCase = true) } ?: return
        if (!summary.windows.contains(window)) return
        // A topology item with kind 2 for this window already present stops a repeat request.
        val existing = _windowTopology.value.any { it.windowId == window.windowId && it.kind == 2 }
        if (existing) return

        val body = JSONObject().apply {
            put("action", 2)
            put("bundleId", summary.bundleId)
            put("pid", window.ownerPid)
            // Masks the Int to an unsigned 32-bit value, so -1 is sent as 4294967295.
            put("windowId", window.windowId.toLong() and 0xffff_ffffL)
        }.toString()
        sendPrineRenExt("workspace_close_window", body)

        // Cancels any earlier follow-up so only the latest close schedules a refresh.
        closeRefresh?.cancel()
        closeRefresh = viewModelScope.launch {
            // About 0.9 s after sending, the app library is reloaded; 2 s later the window is
            // checked again and a toast appears if it is still listed.
            delay(900)
            requestHostAppLibrary(false)
            delay(2000)
            // The check only runs if the user is still in the workspace on the same app.
            if (_inRemoteWorkspace.value && _activeAdaptState.value.bundleId.equals(summary.bundleId, ignoreCase = true)) {
                val stillOpen = _remoteApps.value.any { app ->
                    app.bundleId == summary.bundleId && app.windows.any { it.windowId == window.windowId }
                }
                if (stillOpen) {
                    showToast(L10n.t("workspace.still_open"))
                }
            }
        }
    }

    fun requestWindowPreviews(app: RemoteAppSummary, windows: List<AppWindowBrief>) {
        // Earlier previews are always cleared, even when the guards below stop a new request.
        clearWindowPreviews()
        val bundleId = _activeAdaptState.value.bundleId
        if (!_allowControl.value || !_inRemoteWorkspace.value || !app.bundleId.equals(bundleId, ignoreCase = true)) return
        
        val targets = windows
            .filter { it.ownerPid > 0L && !it.isMinimized }
            .take(12)
        if (targets.isEmpty()) return

        // A fresh random ID tags this request in the JSON body.
        previewRequest = UUID.randomUUID().toString()
        val body = JSONObject().apply {
            put("requestId", previewRequest)
            put("bundleId", app.bundleId)
            put("previewTargets", org.json.JSONArray(targets.map {
                JSONObject().put("pid", it.ownerPid).put("windowId", it.windowId.toLong() and 0xffff_ffffL)
            }))
        }.toString()
        sendPrineRenExt("workspace_previews", body)
    }

    fun resizeActiveWindowToViewport() {
        val windowId = _activeWindowId.value
        if (runtimeHandle == 0L || windowId == 0) return
        // The packed viewport value is split with e0.f_2.d and e0.f_2.b into the two values passed
        // to the resize call.
        val packed = _viewportLogicalSize.value.a
        OpenUUNativeBridge.nativeSendResizeWindow(
            runtimeHandle,
            windowId,
            e0.f_2.d(packed),
            e0.f_2.b(packed),
        )
    }

    fun restoreSnugWindowsNow() {
        // The order is: update the flow, save the disabled flag, then sync with reset, so the sync
        // sees the switch already off.
        val restoring = _snugSpec.value.copy(enableToggle = false)
        _snugSpec.value = restoring
        prefs.edit().putBoolean("snug_viewport_enabled", false).apply()
        syncSnugViewport(reset = true)
    }

    fun retryPairing(pin: String) {
        val pin0 = pin.trim()
        if (pin0.isEmpty()) return
        // Retrying needs the connection that failed; without one the PIN is ignored.
        val old = pendingConnection ?: return
        val next = old.copy(savedPin = pin0)
        // Restarts the connection with the same source as the last attempt, only the saved PIN
        // differs.
        beginConnection(next, _connectionSource.value)
    }

    fun returnToPreviousWindow() {
        // The banner's previous window wins over the field; zero in either means none.
        val followBanner = _newWindowBanner.value?.previousWindowId?.takeIf { it != 0 }
        val previous = followBanner ?: previousWindowId.takeIf { it != 0 }
        _newWindowBanner.value = null
        // The window is only activated if it is still in the topology with a kind other than 2;
        // the banner is cleared either way.
        previous?.takeIf { candidate ->
            _windowTopology.value.any { it.windowId == candidate && it.kind != 2 }
        }?.let(::activateWindow)
    }

    /**
     * Returns the native status code as-is, and the caller decides what a non-zero result means.
     */
    internal fun saveNetworkOperations(settings: NetworkOperationsSettings): Int {
        val config = getTransportConfigDirectory().absolutePath
        return OpenUUNativeBridge.nativeSetNetworkOverrideJson(config, settings.toJson())
    }

    fun selectListenSession(pinId: String) {
        // The local selection is updated before the host is told, so the UI changes right away.
        _activeListenPinId.value = pinId
        val body = JSONObject().apply { put("pinId", pinId) }.toString()
        sendPrineRenExt("listen_select", body)
    }

    fun selectListenSkill(pinId: String, skillId: String) {
        val body = JSONObject().apply { put("pinId", pinId); put("skillId", skillId) }.toString()
        sendPrineRenExt("listen_skill_select", body)
    }

    fun selectQuality(preset: StreamQualityPreset) {
        // The preset is stored by its prefValue so it can be read back later, then the current
        // quality is sent to the host.
        _streamQualityPreset.value = preset
        prefs.edit().putString("quality_preset", preset.prefValue).apply()
        
        sendCurrentStreamQuality()
    }

}
