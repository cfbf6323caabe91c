/*
 * Holds the client's shared screen state as read-only StateFlow views over private
 * MutableStateFlow fields, and turns UI actions into state changes, saved preferences and native
 * runtime calls. Native calls go through OpenUUNativeBridge with runtimeHandle and are skipped
 * while that handle is 0. Connection actions must read the current ConnectionPhase before they
 * reset it, because later steps branch on the old value. Pin and window actions read the watched
 * pin list, the window topology and activeWindowIdAtomic, then send JSON commands through
 * sendPrineRenExt. Update actions move UpdateState from Idle to Downloading and then to installing
 * a ready APK.
 */
package ren.onekb.openuu

import F1.i_2
import W.x_2
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.Surface
import androidx.lifecycle.a_2
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.diag.ConnectionDebugLog
import e0.f_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.ui.effects.ThemeMode
import update.Downloading
import app.update.ReadyToInstall
import app.update.UpdateReleaseInfo
import app.update.UpdateState

class OpenUUViewModel(application: Application) : a_2(application) {
    /**
     * One stored request of pin id, cover URL and bot id; instances are the values of
     * watchedPinRemoteSeenSlots.
     */
    private data class WatchedPinRemoteRequest(
        val pinId: String,
        val coverUrl: String,
        val botId: String
    )

    private companion object {
        /**
         * Written with STUDIO_BUILD into the first line of diagnosticLog.
         */
        const val STUDIO_APP_VERSION = "1.4.0"
        const val STUDIO_BUILD = "10600"
    }

    val app: Application = application
    /**
     * All saved settings live in the private "openuu_client" preferences file, which is shared
     * with DeviceBookRepository and StudioEnrollment.
     */
    val prefs: SharedPreferences = app.getSharedPreferences("openuu_client", Context.MODE_PRIVATE)
    val deviceBookRepo = DeviceBookRepository(prefs)
    val connectionDebugLog = ConnectionDebugLog(app)

    private val _connectionSource = MutableStateFlow("")
    val connectionSource: StateFlow<String> = _connectionSource
    val _scannedPairing = MutableStateFlow<ScannedPairing?>(null)
    val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    val connectionPhase: StateFlow<ConnectionPhase> = _connectionPhase
    private val _showsPairingPinPrompt = MutableStateFlow(false)
    val showsPairingPinPrompt: StateFlow<Boolean> = _showsPairingPinPrompt
    val hostName: StateFlow<String> = MutableStateFlow("Studio")
    val discoveredPeers: StateFlow<List<DiscoveredPeer>> = MutableStateFlow<List<DiscoveredPeer>>(emptyList())
    /**
     * Seeded from storage when the view model is built; later edits replace the whole list with
     * the repository's return value so memory and storage stay equal.
     */
    val _deviceBook = MutableStateFlow<List<DeviceBookEntry>>(deviceBookRepo.load())
    val deviceBook: StateFlow<List<DeviceBookEntry>> = _deviceBook
    val _probeResults = MutableStateFlow<Map<String, ProbeResult>>(emptyMap())
    val probeResults: StateFlow<Map<String, ProbeResult>> = _probeResults
    private val _identitySnapshot = MutableStateFlow(IdentitySnapshot())
    val identitySnapshot: StateFlow<IdentitySnapshot> = _identitySnapshot
    val _directOnlyNoRelay = MutableStateFlow(true)
    val directOnlyNoRelay: StateFlow<Boolean> = _directOnlyNoRelay
    private val _savedTargetInput = MutableStateFlow<String>("")
    val savedTargetInput: StateFlow<String> = _savedTargetInput
    private val _savedPinInput = MutableStateFlow<String>("")
    val savedPinInput: StateFlow<String> = _savedPinInput
    val _inRemoteWorkspace = MutableStateFlow(false)
    val inRemoteWorkspace: StateFlow<Boolean> = _inRemoteWorkspace
    val _prineRenSnapshot = MutableStateFlow<PrineRenSnapshot?>(null)
    val prineRenSnapshot: StateFlow<PrineRenSnapshot?> = _prineRenSnapshot
    val _homeBrandLogo = MutableStateFlow<ByteArray?>(null)
    val homeBrandLogo: StateFlow<ByteArray?> = _homeBrandLogo
    val _homeTabIcons = MutableStateFlow<List<ByteArray>>(emptyList())
    val homeTabIcons: StateFlow<List<ByteArray>> = _homeTabIcons
    val _appIcons = MutableStateFlow<Map<String, ByteArray>>(emptyMap())
    val appIcons: StateFlow<Map<String, ByteArray>> = _appIcons
    val _remoteFrame = MutableStateFlow<ByteArray?>(null)
    val remoteFrame: StateFlow<ByteArray?> = _remoteFrame
    val _videoActivity = MutableStateFlow<VideoActivity>(VideoActivity.STALLED)
    val videoActivity: StateFlow<VideoActivity> = _videoActivity
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    val windowTopology: StateFlow<List<WindowTopologyItem>> = _windowTopology
    val _activeWindowId = MutableStateFlow(0)
    val activeWindowId: StateFlow<Int> = _activeWindowId
    private val _newWindowBanner = MutableStateFlow<RemoteWindowTarget?>(null)
    val newWindowBanner: StateFlow<RemoteWindowTarget?> = _newWindowBanner
    val _debugText = MutableStateFlow<String>("")
    val debugText: StateFlow<String> = _debugText
    val _videoTelemetry = MutableStateFlow(VideoTelemetry())
    val videoTelemetry: StateFlow<VideoTelemetry> = _videoTelemetry
    val _cursorNormalized = MutableStateFlow<f_2?>(null)
    val cursorPos: StateFlow<f_2?> = _cursorNormalized
    val _cursorKind = MutableStateFlow("default")
    val cursorKind: StateFlow<String> = _cursorKind
    private val _rightClickArmed = MutableStateFlow(false)
    val rightClickArmed: StateFlow<Boolean> = _rightClickArmed
    /**
     * Starts at 1x1, so currentLogicalSize returns 1x1 until a real topology or video size above
     * 10 arrives.
     */
    private val _viewportLogicalSize = MutableStateFlow(f_2.j(1f, 1f))
    val viewportLogicalSize: StateFlow<f_2> = _viewportLogicalSize
    val _homeTab = MutableStateFlow(HostHomeTab.LIBRARY)
    val homeTab: StateFlow<HostHomeTab> = _homeTab
    val _soundOn = MutableStateFlow(true)
    val soundOn: StateFlow<Boolean> = _soundOn
    val _allowControl = MutableStateFlow(true)
    val allowControl: StateFlow<Boolean> = _allowControl
    val _autoImeOnInputTap = MutableStateFlow(false)
    val autoImeOnInputTap: StateFlow<Boolean> = _autoImeOnInputTap
    private val enrollment = StudioEnrollment.fromPrefs(prefs)
    private val _follows = MutableStateFlow<List<FollowStatus>?>(null)
    val follows: StateFlow<List<FollowStatus>?> = _follows

    @Deprecated("A_report 模型已退出 Android 客户端；保留空状态维持待发布诊断源兼容，1 必随既有兼容旧-old 层一并删除。")
    val _reports = MutableStateFlow<List<A_report>?>(null)
    @Deprecated("A_report 模型已退出 Android 客户端；保留空状态维持待发布诊断源兼容，1 必随既有兼容旧-old 层一并删除。")
    val reports: StateFlow<List<A_report>?> = _reports
    @Deprecated("A_report 模型已退出 Android 客户端；保留空状态维持待发布诊断源兼容，1 必随既有兼容旧-old 层一并删除。")
    val _activeReportId = MutableStateFlow<String?>(null)
    @Deprecated("A_report 模型已退出 Android 客户端；保留空状态维持待发布诊断源兼容，1 必随既有兼容旧-old 层一并删除。")
    val activeReportId: StateFlow<String?> = _activeReportId

    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())
    val watchedPins: StateFlow<List<CompanionPinSummary>> = _watchedPins
    private val _inAppWatchAlert = MutableStateFlow<InAppWatchAlert?>(null)
    val inAppWatchAlert: StateFlow<InAppWatchAlert?> = _inAppWatchAlert
    val activeListenPinId: StateFlow<String?> = MutableStateFlow<String?>(null)
    val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    val activeAdaptState: StateFlow<PrineRenAdaptState> = _activeAdaptState
    val activeSplitFocus: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)

    val _followStates = MutableStateFlow<Map<String, FollowBotState>>(emptyMap())
    val followStates: StateFlow<Map<String, FollowBotState>> = _followStates
    val _followRequestReady = MutableStateFlow(emptySet<String>())
    val followRequestReady: StateFlow<Set<String>> = _followRequestReady

    val _extraMonitoringDraft = MutableStateFlow<String?>(null)
    val extraMonitoringDraft: StateFlow<String?> = _extraMonitoringDraft

    private val _themeMode = MutableStateFlow(ThemeMode.AUTO)
    val themeMode: StateFlow<ThemeMode> = _themeMode
    val appLanguage: StateFlow<String> = MutableStateFlow("AUTO")

    val _updateUiState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val updateUiState: StateFlow<UpdateState> = _updateUiState
    private val _requiredUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    val requiredUpdate: StateFlow<UpdateReleaseInfo?> = _requiredUpdate

    private val _launchUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    val launchUpdate: StateFlow<UpdateReleaseInfo?> = _launchUpdate

    val canUseApp: StateFlow<Boolean> = MutableStateFlow(false)
    val autoReconnectLastMac: StateFlow<String?> = MutableStateFlow<String?>(null)
    /**
     * Volatile so a flag set by disconnect on one thread is seen by readers on other threads.
     */
    @Volatile
    var didTriggerAutoReconnect = false
    @Volatile
    var userManuallyDisconnected = false
    private val _showLaunchIntro = MutableStateFlow(false)
    val showLaunchIntro: StateFlow<Boolean> = _showLaunchIntro
    private val _selectedPinId = MutableStateFlow<String?>(null)
    val selectedPinId: StateFlow<String?> = _selectedPinId
    val detailTab: StateFlow<HostDetailTab?> = MutableStateFlow<HostDetailTab?>(null)

    private val otherUnread = x_2(emptySet<String>())
    val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    val watchRules: StateFlow<Map<String, PrineRenWatchRuleState>> = _watchRules
    val terminatedPinIds = mutableSetOf<String>()
    private val watchedPinRemoteLock = Unit
    /**
     * Linked maps keep insertion order, so iterating them visits slots in the order they were
     * added.
     */
    private val watchedPinRemoteSeenSlots = linkedMapOf<String, WatchedPinRemoteRequest>()
    private val watchedPinRemoteQueuedSlots = linkedMapOf<String, String>()
    private val watchedPinRemotePendingSlots = hashSetOf<String>()
    private val watchedPinRemoteBotHints = linkedMapOf<String, String>()
    private val _hostScreenLocked = MutableStateFlow(false)
    val hostScreenLocked: StateFlow<Boolean> = _hostScreenLocked
    var linkedWatchedPinId: String? = null
    val _candidateWindows = MutableStateFlow<List<PrineRenCandidateWindow>?>(null)
    val candidateWindows: StateFlow<List<PrineRenCandidateWindow>?> = _candidateWindows

    val _diagIsRunning = MutableStateFlow(false)
    val diagIsRunning: StateFlow<Boolean> = _diagIsRunning
    val _diagProgressText = MutableStateFlow("")
    val diagProgressText: StateFlow<String> = _diagProgressText
    val _diagReport = MutableStateFlow<String?>(null)
    val diagReport: StateFlow<String?> = _diagReport
    val _diagEvaluated = MutableStateFlow<Boolean?>(null)
    val diagEvaluated: StateFlow<Boolean?> = _diagEvaluated

    @Volatile
    var activeWindowIdAtomic = 0
    /**
     * 0 means no native runtime exists; every native call here is guarded by a non-zero check.
     */
    var runtimeHandle: Long = 0
    private lateinit var mainVideoDecoder: VideoDecoderSurface
    private var pendingConnection: DeviceBookEntry? = null
    private var pendingWindowTarget: RemoteWindowTarget? = null
    /**
     * Used before requiredUpdate when downloadAndInstallUpdate picks a release.
     */
    private var pendingUpdate: UpdateReleaseInfo? = null
    /**
     * Returns the device code only if it is exactly 9 characters, e.g. "123456789" is returned but
     * "12345" gives null.
     */
    fun codeFor(entry: DeviceBookEntry): String? =
        if (entry.deviceCode.length == 9) entry.deviceCode else null

    // Prefers the active window's topology size, then the video stream size, then the viewport.
    fun currentLogicalSize(): i_2<Float, Float> {
        val activeId = _activeWindowId.value
        val item = _windowTopology.value.firstOrNull { it.windowId == activeId }
        // Sizes of 10 or less fall through to the next source, so a 1x1 entry is never used as the
        // remote size.
        if (item != null && item.width > 10f && item.height > 10f) {
            return i_2(item.width, item.height)
        }
        val telemetry = _videoTelemetry.value
        if (telemetry.width > 10 && telemetry.height > 10) {
            return i_2(telemetry.width.toFloat(), telemetry.height.toFloat())
        }
        // Last fallback: the viewport size, which is 1x1 until it is set.
        return i_2(f_2.d(_viewportLogicalSize.value.a), f_2.b(_viewportLogicalSize.value.a))
    }

    fun cycleThemeMode() {
        // Cycles AUTO to LIGHT to DARK and back to AUTO, then shows a toast naming the new mode.
        val next = when (_themeMode.value) {
            ThemeMode.AUTO -> ThemeMode.LIGHT
            ThemeMode.LIGHT -> ThemeMode.DARK
            ThemeMode.DARK -> ThemeMode.AUTO
        }
        setThemeMode(next)
        val label = when (next) {
            ThemeMode.AUTO -> L10n.t("theme.system")
            ThemeMode.LIGHT -> L10n.t("theme.light")
            ThemeMode.DARK -> L10n.t("theme.dark")
        }
        showToast(L10n.t("theme.title") + ": " + label)
    }

    /**
     * Windows of kind 2 are left out of the cycle; returns the cycled entry, or null when the
     * navigator finds none, in which case no window is activated.
     */
    fun cycleTopWindow(step: Int) =
        MultiWindowNavigator.nextCycledWindow(
            _windowTopology.value.filter { it.kind != 2 },
            activeWindowIdAtomic,
            step
        )?.also { cycled ->
            _newWindowBanner.value = null
            activateWindow((cycled.d as WindowTopologyItem).windowId)
        }

    fun cycleWatchedPin(step: Int) {
        val pins = _watchedPins.value
        // With no watched pins there is nothing to cycle, so the full desktop fallback opens.
        if (pins.isEmpty()) {
            openFullDesktopFallback()
            return
        }
        val currentPinId = _activeAdaptState.value.pinId
        val currentIndex = pins.indexOfFirst { it.id == currentPinId }
        var nextIndex = 0
        // The double modulo wraps negative steps: with 3 pins, index 0 and step -1, shifted is -1
        // and nextIndex is (3 + -1) % 3 = 2; an unknown current pin starts at index 0.
        if (currentIndex >= 0) {
            val shifted = (currentIndex + step) % pins.size
            nextIndex = (pins.size + shifted) % pins.size
        }
        openWatchedPinRemote(pins[nextIndex])
    }

    fun deleteDeviceBookEntry(id: String) {
        // Entries cannot be deleted while a connection is live or starting.
        if (_connectionPhase.value.isConnected || _connectionPhase.value.isConnecting) {
            return
        }
        val entry = _deviceBook.value.firstOrNull { it.id == id } ?: return
        var remoteDeviceId = entry.remoteDeviceId
        if (remoteDeviceId.isBlank()) {
            // Resolve the peer by its 9-digit device code or by the saved target ticket.
            remoteDeviceId = _identitySnapshot.value.trustedPeers.firstOrNull { peer ->
                (entry.deviceCode.length == 9 && peer.deviceCode == entry.deviceCode) ||
                    (!entry.target.isBlank() && peer.lastTicket == entry.target)
            }?.deviceId ?: ""
        }
        // The native trusted peer is removed before any local state changes; a negative result
        // shows a toast and returns, leaving the book entry in place.
        if (runtimeHandle != 0L && !remoteDeviceId.isBlank() &&
            OpenUUNativeBridge.nativeRemoveTrustedPeer(runtimeHandle, remoteDeviceId) < 0
        ) {
            showToast(L10n.t("lobby.remove_failed"))
            return
        }
        _deviceBook.value = deviceBookRepo.delete(id)
        // Drops the entry's unread mark and probe result so no stale data stays for the removed
        // id.
        otherUnread.remove(id)
        _probeResults.value = _probeResults.value - id
        // If this entry was the connection source, the pending connection, PIN prompt and phase
        // are reset to Idle.
        if (_connectionSource.value == id) {
            _connectionSource.value = ""
            pendingConnection = null
            _showsPairingPinPrompt.value = false
            _connectionPhase.value = ConnectionPhase.Idle
        }
        enrollment.forget(id)
        // All preference removals go into one editor and are written once by apply at the end.
        val editor = prefs.edit()
        if (prefs.getString("last_connected_device_id", "") == id) {
            editor.remove("last_connected_device_id")
        }
        // The saved target and PIN are cleared only when the sanitized saved input equals this
        // entry's target.
        if (!entry.target.isBlank() &&
            DeviceBookRepository.sanitizeTargetForUse(_savedTargetInput.value) == entry.target
        ) {
            editor.remove("last_target")
            editor.remove("last_pin")
            _savedTargetInput.value = ""
            _savedPinInput.value = ""
        }
        editor.apply()
    }

    fun detachVideoSurface(surface: Surface) {
        mainVideoDecoder.detachSurface(surface)
    }

    /**
     * Locks the log so the header, summary and lines come from one consistent state; the postfix
     * means the text always ends with a newline, even when there are no lines.
     */
    internal fun diagnosticLog(): String = synchronized(connectionDebugLog) {
        "Tally $STUDIO_APP_VERSION ($STUDIO_BUILD) Android " + Build.VERSION.RELEASE + "\n" +
            connectionDebugLog.summary() + "\n" +
            connectionDebugLog.lines.joinToString("\n", postfix = "\n")
    }

    fun disconnect() {
        // Read before the phase is reset below, because the later steps depend on whether a
        // session was live.
        val connected = _connectionPhase.value.isConnected
        if (_connectionPhase.value.isConnecting) {
            connectionDebugLog.log("取消连接")
        }
        dismissPairingPinPrompt()
        pendingConnection = null
        // Both flags are set true on every manual disconnect, including a cancelled connection
        // attempt.
        userManuallyDisconnected = true
        didTriggerAutoReconnect = true
        clearHostSessionState()
        // The connection source is cleared only after a real connection; cancelling a pending
        // attempt keeps it.
        if (connected) {
            _connectionSource.value = ""
        }
        _connectionPhase.value = ConnectionPhase.Idle
        val handle = runtimeHandle
        if (handle != 0L) {
            OpenUUNativeBridge.nativeDisconnect(handle)
        }
        // Discovery and probes are refreshed only after leaving a live connection.
        if (connected) {
            refreshDiscoveryAndProbes()
        }
    }

    fun dismissInAppWatchAlert() {
        _inAppWatchAlert.value = null
    }

    fun dismissLaunchIntro() {
        _showLaunchIntro.value = false
        // Launch continues only through continueLaunchIfAllowed, which is also called after the
        // launch update is dismissed.
        continueLaunchIfAllowed()
    }

    fun dismissLaunchUpdate() {
        _launchUpdate.value = null
        continueLaunchIfAllowed()
    }

    fun dismissNewWindowBanner() {
        _newWindowBanner.value = null
    }

    fun dismissPairingPinPrompt() {
        _showsPairingPinPrompt.value = false
    }

    fun dismissScannedPairing() {
        _scannedPairing.value = null
        // A failed scan-started connection returns to Idle when its scan result is dismissed;
        // errors from other sources are kept.
        if (_connectionSource.value == "scan" && _connectionPhase.value is ConnectionPhase.Error) {
            _connectionPhase.value = ConnectionPhase.Idle
        }
    }

    fun dispatchRightClickNormalized(x: Float, y: Float) {
        // Disarms right-click mode first, then sends three mouse events at the same point, in the
        // order shown.
        _rightClickArmed.value = false
        sendMouseNormalized(x, y, 0, 1, 0)
        sendMouseNormalized(x, y, 1, 1, 1)
        sendMouseNormalized(x, y, 2, 1, 1)
    }

    fun downloadAndInstallUpdate() {
        // Returns at once while an update is busy, so repeated taps do not start a second
        // download.
        if (updateIsBusy()) {
            return
        }
        val ready = _updateUiState.value as? ReadyToInstall
        if (ready != null) {
            val apk = ready.file
            // An already downloaded APK is installed straight away if its file still exists;
            // otherwise it is downloaded again.
            if (apk.isFile) {
                installDownloadedApk(apk)
                return
            }
        }
        // Uses pendingUpdate, then requiredUpdate; with neither, nothing happens and the state
        // stays as it is.
        val release = pendingUpdate ?: _requiredUpdate.value ?: return
        // The state is set to Downloading(0) before the coroutine starts, so the UI shows progress
        // at once.
        _updateUiState.value = Downloading(0)
        viewModelScope.launch {
            downloadUpdate(release)
        }
    }

    @Throws(JSONException::class)
    fun exitFullscreenForSnug() {
        val windowId = activeWindowIdAtomic
        val payload = JSONObject()
        // A window id of 0 is left out of the payload, e.g. id 5 sends {"windowId":5} and id 0
        // sends {}.
        if (windowId != 0) {
            payload.put("windowId", windowId)
        }
        sendPrineRenExt("exit_fullscreen_for_snug", payload.toString())
    }

    fun exitRemoteToMonitor() {
        // Both values are read before resetRemoteSessionState runs, so they describe the session
        // being left.
        val wasInRemote = _inRemoteWorkspace.value
        val onMonitorWindow = activeWindowIdAtomic == 2147483392 ||
            pendingWindowTarget?.windowId == 2147483392
        resetRemoteSessionState()
        if (onMonitorWindow) {
            // The selected pin is cleared only when the active or pending window had the id
            // checked above.
            _selectedPinId.value = null
        }
        val handle = runtimeHandle
        // The native session is stopped and the app library requested only if a remote workspace
        // was open; the pin snapshot is requested in every case.
        if (handle != 0L && wasInRemote) {
            OpenUUNativeBridge.nativeStopRemoteSession(handle, 0)
            requestHostAppLibrary()
        }
        requestPrineRenSnapshot()
    }

    fun follow(action: String, pinId: String?, botId: String?, keyword: String) {
        // No follow action is sent while remote control is not allowed.
        if (!_allowControl.value) {
            return
        }
        // The bot comes from the live watch rule of this pin and is null when the pin has no rule.
        val bot = _watchRules.value[pinId]?.live?.bot
        when (action) {
            "unshare" -> {
                // Unshare needs a bot that allows unsharing and whose id matches the given botId.
                if (bot == null || !bot.canUnshare || bot.id != botId) {
                    return
                }
            }
            "start" -> {
                // A locked host screen blocks the start action.
                if (_hostScreenLocked.value) {
                    return
                }
                val quickStart = bot?.quickStart
                if (quickStart == null || quickStart.isBlank()) {
                    return
                }
                if (!bot?.id.isNullOrEmpty()) {
                    return
                }
            }
            "request" -> {
                if (_hostScreenLocked.value) {
                    return
                }
                // A null follow list counts as empty, so a request is sent only when some status
                // has this bot id and can be requested.
                val statuses = _follows.value ?: emptyList()
                if (statuses.isEmpty()) {
                    return
                }
                if (statuses.none { it.id == botId && it.canRequest }) {
                    return
                }
            }
            else -> return
        }
        // The keyword is trimmed before it is sent; pinId and botId are sent as passed in.
        val payload = JSONObject().put("actionKind", action).put("pinId", pinId).put("botId", botId)
            .put("keyword", keyword.trim()).toString()
        sendPrineRenExt("workspace_follow", payload)
    }
}
