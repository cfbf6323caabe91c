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
import androidx.lifecycle.a_2
import e0.f_2
import update.Downloading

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

    private val _connectionSource = MutableStateFlow<String>("")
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
    /**
     * Used before requiredUpdate when downloadAndInstallUpdate picks a release.
     */
    private var pendingUpdate: UpdateReleaseInfo? = null

    /**
     * Locks the log so the header, summary and lines come from one consistent state; the postfix
     * means the text always ends with a newline, even when there are no lines.
     */
    internal fun diagnosticLog(): String = synchronized(connectionDebugLog) {
        "Tally $STUDIO_APP_VERSION ($STUDIO_BUILD) Android " + Build.VERSION.RELEASE + "\n" +
            connectionDebugLog.summary() + "\n" +
            connectionDebugLog.lines.joinToString("\n", postfix = "\n")
    }

}
