/*
 * Holds the UI-facing state of the remote-control client as StateFlows, most of them seeded from
 * SharedPreferences when the object is built, and turns callbacks from the native layer into
 * updates of that state. Control JSON, status strings and probe results are parsed on the callback
 * thread and then applied on the main dispatcher. Diagnostic results are first graded into
 * categories and a headline, then published. Video frames skip the main thread: they are routed
 * under a lock to the main decoder or to a per-window popover decoder, based on the active window
 * id and the window topology. Property initializers run in declaration order, so any flow that
 * seeds another must stay above it.
 */
package ren.onekb.openuu

import diagnostics.DiagCategory
import diagnostics.DiagEvaluation
import diagnostics.DiagRawResult
import diagnostics.DiagSeverity
import update.UpdateChecker
import app.update.UpdateUiState

/**
 * App 的 ViewModel。持有连接状态、视频解码器的引用；native 回调来的控制消息（JSON）会被解析，转成给 UI 展示的状态。
 */
class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    /** 当前主视频窗口 id；0 表示没有主窗口，此时不路由视频帧。 */
    @Volatile
    var activeWindowIdAtomic: Int = 0

    /**
     * The application context is used rather than an Activity, so the ViewModel holds no
     * screen-scoped context.
     */
    private val appContext: Context = application.applicationContext
    /**
     * A single preference store feeds the initializers below; each key is read once when its flow
     * is built, so later edits to the file do not reach those flows by themselves.
     */
    private val prefs: SharedPreferences = appContext.getSharedPreferences("prineren_openuu_prefs", 0)

    /** 本机端设备书。 */
    private val deviceBookRepo = DeviceBookRepository(appContext.filesDir)
    /**
     * Receives log lines from the main decoder's logging lambda and from onDiagProgress.
     */
    private val connectionDebugLog = ConnectionDebugLog(appContext)

    /** 待解析的 NSD 服务，由 init 中的协程逐个串行解析。 */
    private val nsdResolveQueue = Channel<Pair<NsdManager.DiscoveryListener, NsdServiceInfo>>(Channel.UNLIMITED)
    /**
     * Peers found over NSD, keyed by string; LinkedHashMap keeps insertion order, so iteration
     * follows discovery order.
     */
    private val nsdPeersMap: MutableMap<String, DiscoveredPeer> = LinkedHashMap()
    /**
     * Target and PIN used for diagnostics, held separately from the connection pair above.
     */
    private var diagnosticTarget = ""
    private var diagnosticPin = ""

    private val _scannedPairing = MutableStateFlow<ScannedPairing?>(null)
    val scannedPairing: StateFlow<ScannedPairing?> = _scannedPairing.asStateFlow()

    /** 上次发出的剪贴板内容哈希。 */
    private var lastSentClipHash = ""

    private var dragPoint = 0L

    /**
     * Starts Idle before any status or control event arrives.
     */
    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    private val _deviceBook = MutableStateFlow<List<SavedDevice>>(emptyList())
    val deviceBook: StateFlow<List<SavedDevice>> = _deviceBook.asStateFlow()
    private val _probeResults = MutableStateFlow<Map<String, DeviceProbeResult>>(emptyMap())
    private val _inRemoteWorkspace = MutableStateFlow(false)
    private val _remoteApps = MutableStateFlow<List<RemoteApp>>(emptyList())
    val remoteApps: StateFlow<List<RemoteApp>> = _remoteApps.asStateFlow()
    private val _activeWindowId = MutableStateFlow(0)
    private val _newWindowBanner = MutableStateFlow<String?>(null)
    val newWindowBanner: StateFlow<String?> = _newWindowBanner.asStateFlow()
    /**
     * Holds the video stage key. It starts at waiting, and onVideo moves it to decoding on the
     * first non-empty frame for the active window unless it is already ready or adapting.
     */
    private val _videoStage = MutableStateFlow("ws.video_waiting")
    private val _videoTelemetry = MutableStateFlow(VideoTelemetry())
    val videoTelemetry: StateFlow<VideoTelemetry> = _videoTelemetry.asStateFlow()
    private val _remoteBanner = MutableStateFlow<String?>(null)
    val remoteBanner: StateFlow<String?> = _remoteBanner.asStateFlow()
    private val _touchFeedback = MutableStateFlow<TouchFeedback?>(null)
    val touchFeedback: StateFlow<TouchFeedback?> = _touchFeedback.asStateFlow()
    private val _allowControl = MutableStateFlow(true)
    /**
     * _studio must be declared above this line because the enrollment callback writes it. The
     * signer is passed as a provider lambda rather than a value.
     */
    private val enrollment = StudioEnrollment({ state -> _studio.value = state }, { signer })
    /**
     * Compose snapshot state rather than a StateFlow, so composables read and write it directly.
     */
    var studioTarget: String? by mutableStateOf(null)
    private val _follows = MutableStateFlow<FollowsSnapshot?>(null)
    val follows: StateFlow<FollowsSnapshot?> = _follows.asStateFlow()
    private val _watchedPins = MutableStateFlow<List<WatchedPin>>(emptyList())
    val watchedPins: StateFlow<List<WatchedPin>> = _watchedPins.asStateFlow()
    private val _pinThumbnails = MutableStateFlow<Map<String, ImageBitmap>>(emptyMap())
    val pinThumbnails: StateFlow<Map<String, ImageBitmap>> = _pinThumbnails.asStateFlow()
    private val _inAppWatchAlert = MutableStateFlow<InAppWatchAlert?>(null)
    val inAppWatchAlert: StateFlow<InAppWatchAlert?> = _inAppWatchAlert.asStateFlow()
    private val _listenSessions = MutableStateFlow<List<ListenSession>>(emptyList())
    val listenSessions: StateFlow<List<ListenSession>> = _listenSessions.asStateFlow()
    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val updateUiState: StateFlow<UpdateUiState> = _updateUiState.asStateFlow()

    private val _canUseApp = MutableStateFlow(false)
    private val _autoReconnectLastMac = MutableStateFlow(prefs.getBoolean("auto_reconnect_last_mac", true))
    val workspaceDrafts = SnapshotStateMap<String, List<PrineRenWorkspaceDraft>>()
    val workspaceSkills = SnapshotStateMap<String, List<PrineRenWorkspaceSkill>>()
    private val _watchRules = MutableStateFlow<Map<String, WatchRule>>(emptyMap())
    val watchRules: StateFlow<Map<String, WatchRule>> = _watchRules.asStateFlow()
    private val _listenMeta = MutableStateFlow<Map<String, ListenMeta>>(emptyMap())
    val listenMeta: StateFlow<Map<String, ListenMeta>> = _listenMeta.asStateFlow()
    private val _candidateWindows = MutableStateFlow<List<CandidateWindow>>(emptyList())
    val candidateWindows: StateFlow<List<CandidateWindow>> = _candidateWindows.asStateFlow()
    private val _diagIsRunning = MutableStateFlow(false)
    private val _diagProgressText = MutableStateFlow("")
    private val _diagReport = MutableStateFlow<DiagRawResult?>(null)
    val diagReport: StateFlow<DiagRawResult?> = _diagReport.asStateFlow()
    private val _diagEvaluated = MutableStateFlow<DiagEvaluation?>(null)
    val diagEvaluated: StateFlow<DiagEvaluation?> = _diagEvaluated.asStateFlow()

    /**
     * These two flows are declared after the init block, and Kotlin runs initializers in
     * declaration order, so they are still unset while init runs; code called from init must not
     * read them.
     */
    private val _selectedEntryId = MutableStateFlow<String?>(null)
    /**
     * Preview images keyed by window id.
     */
    private val _windowPreviews = MutableStateFlow<Map<Int, ImageBitmap>>(emptyMap())
    val windowPreviews: StateFlow<Map<Int, ImageBitmap>> = _windowPreviews.asStateFlow()
}
