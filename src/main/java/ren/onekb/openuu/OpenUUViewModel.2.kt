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

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodecList
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.RemoteControlFrameCodec
import app.diag.ConnectionDebugLog
import diagnostics.DiagCategory
import diagnostics.DiagEvaluation
import diagnostics.DiagRawResult
import diagnostics.DiagSeverity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject
import snug.SnugDensity
import snug.SnugGrace
import snug.SnugSpec
import support.natTypeLabel
import support.redactSecrets
import support.relayPathVerdict
import app.ui.effects.ThemeMode
import update.UpdateChecker
import app.update.UpdateReleaseInfo
import app.update.UpdateUiState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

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
     * Reuses the frame codec's Json configuration instead of building a separate one.
     */
    private val extJson: Json = RemoteControlFrameCodec.json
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
    private var rustPeers: List<DiscoveredPeer> = emptyList()
    /**
     * Target and PIN of the last connection attempt, kept apart from the diagnostic pair below.
     */
    private var lastConnectTarget = ""
    private var lastConnectPin = ""
    /**
     * Target and PIN used for diagnostics, held separately from the connection pair above.
     */
    private var diagnosticTarget = ""
    private var diagnosticPin = ""

    private val _connectionSource = MutableStateFlow("")
    val connectionSource: StateFlow<String> = _connectionSource.asStateFlow()
    private val _scannedPairing = MutableStateFlow<ScannedPairing?>(null)
    val scannedPairing: StateFlow<ScannedPairing?> = _scannedPairing.asStateFlow()
    private val _tailscaleReady = MutableStateFlow(false)
    val tailscaleReady: StateFlow<Boolean> = _tailscaleReady.asStateFlow()
    /**
     * Set while a device probe is in flight; onProbeResult clears it before it checks for an empty
     * result, so even an empty reply releases it.
     */
    private val probeRunning = AtomicBoolean()

    /** 上次发出的剪贴板内容哈希。 */
    private var lastSentClipHash = ""

    /** 串行化视频帧在主窗口与弹出窗口解码器之间的路由。 */
    private val videoRouteLock = Any()
    private var knownNormalWindowIds: Set<Int> = emptySet()
    /**
     * A concurrent set, because onVideo reads it from the native callback thread; membership alone
     * does not route a frame, since onVideo also checks the topology.
     */
    private val popoverWindowIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    private var dragPoint = 0L
    /**
     * One decoder per popover window id, created on demand through getOrCreatePopoverDecoder from
     * onVideo.
     */
    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()

    /**
     * Starts Idle before any status or control event arrives.
     */
    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    val connectionPhase: StateFlow<ConnectionPhase> = _connectionPhase.asStateFlow()
    private val _showsPairingPinPrompt = MutableStateFlow(false)
    val showsPairingPinPrompt: StateFlow<Boolean> = _showsPairingPinPrompt.asStateFlow()
    private val _hostName = MutableStateFlow("")
    val hostName: StateFlow<String> = _hostName.asStateFlow()
    /**
     * Placeholder link quality of p2p, 0 and an empty string until an update replaces it.
     */
    private val _linkQuality = MutableStateFlow(ControlEvent.LinkQuality("p2p", 0, ""))
    val linkQuality: StateFlow<ControlEvent.LinkQuality> = _linkQuality.asStateFlow()
    private val _discoveredPeers = MutableStateFlow<List<DiscoveredPeer>>(emptyList())
    val discoveredPeers: StateFlow<List<DiscoveredPeer>> = _discoveredPeers.asStateFlow()
    private val _isDiscoveringNearby = MutableStateFlow(false)
    val isDiscoveringNearby: StateFlow<Boolean> = _isDiscoveringNearby.asStateFlow()
    private val _deviceBook = MutableStateFlow<List<SavedDevice>>(emptyList())
    val deviceBook: StateFlow<List<SavedDevice>> = _deviceBook.asStateFlow()
    private val _probeResults = MutableStateFlow<Map<String, DeviceProbeResult>>(emptyMap())
    val probeResults: StateFlow<Map<String, DeviceProbeResult>> = _probeResults.asStateFlow()
    private val _identitySnapshot = MutableStateFlow(IdentitySnapshot())
    val identitySnapshot: StateFlow<IdentitySnapshot> = _identitySnapshot.asStateFlow()
    private val _directOnlyNoRelay = MutableStateFlow(prefs.getBoolean("wan_direct_only", false))
    val directOnlyNoRelay: StateFlow<Boolean> = _directOnlyNoRelay.asStateFlow()
    /**
     * The last target and PIN are restored from prefs; a stored null falls back to an empty
     * string.
     */
    private val _savedTargetInput = MutableStateFlow(prefs.getString("last_target", "") ?: "")
    val savedTargetInput: StateFlow<String> = _savedTargetInput.asStateFlow()
    private val _savedPinInput = MutableStateFlow(prefs.getString("last_pin", "") ?: "")
    val savedPinInput: StateFlow<String> = _savedPinInput.asStateFlow()
    private val _inRemoteWorkspace = MutableStateFlow(false)
    val inRemoteWorkspace: StateFlow<Boolean> = _inRemoteWorkspace.asStateFlow()
    private val _remoteApps = MutableStateFlow<List<RemoteApp>>(emptyList())
    val remoteApps: StateFlow<List<RemoteApp>> = _remoteApps.asStateFlow()
    private val _appIcons = MutableStateFlow<Map<String, ImageBitmap>>(emptyMap())
    val appIcons: StateFlow<Map<String, ImageBitmap>> = _appIcons.asStateFlow()
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    val windowTopology: StateFlow<List<WindowTopologyItem>> = _windowTopology.asStateFlow()
    private val _activeWindowId = MutableStateFlow(0)
    val activeWindowId: StateFlow<Int> = _activeWindowId.asStateFlow()
    private val _newWindowBanner = MutableStateFlow<String?>(null)
    val newWindowBanner: StateFlow<String?> = _newWindowBanner.asStateFlow()
    private val _pendingRemoteTitle = MutableStateFlow<String?>(null)
    val pendingRemoteTitle: StateFlow<String?> = _pendingRemoteTitle.asStateFlow()
    private val _pendingRemotePinId = MutableStateFlow<String?>(null)
    val pendingRemotePinId: StateFlow<String?> = _pendingRemotePinId.asStateFlow()
    /**
     * Defaults to true when the key has never been written.
     */
    private val _autoImeOnInputTap = MutableStateFlow(prefs.getBoolean("auto_ime_on_tap", true))
    val autoImeOnInputTap: StateFlow<Boolean> = _autoImeOnInputTap.asStateFlow()
    private val _popoverReadyIds = MutableStateFlow<Set<Int>>(emptySet())
    val popoverReadyIds: StateFlow<Set<Int>> = _popoverReadyIds.asStateFlow()
    /**
     * Holds the video stage key. It starts at waiting, and onVideo moves it to decoding on the
     * first non-empty frame for the active window unless it is already ready or adapting.
     */
    private val _videoStage = MutableStateFlow("ws.video_waiting")
    val videoStage: StateFlow<String> = _videoStage.asStateFlow()
    private val _videoTelemetry = MutableStateFlow(VideoTelemetry())
    val videoTelemetry: StateFlow<VideoTelemetry> = _videoTelemetry.asStateFlow()
    private val _cursorPos = MutableStateFlow(Offset(0.5f, 0.5f))
    val cursorPos: StateFlow<Offset> = _cursorPos.asStateFlow()
    private val _cursorKind = MutableStateFlow("arrow")
    val cursorKind: StateFlow<String> = _cursorKind.asStateFlow()
    /**
     * Only a stored value of exactly trackpad selects TRACKPAD; a missing or any other value gives
     * DIRECT_TOUCH.
     */
    private val _touchMode = MutableStateFlow(
        if (prefs.getString("touch_mode", "direct") == "trackpad") TouchMode.TRACKPAD else TouchMode.DIRECT_TOUCH
    )
    val touchMode: StateFlow<TouchMode> = _touchMode.asStateFlow()
    private val _rightClickArmed = MutableStateFlow(false)
    val rightClickArmed: StateFlow<Boolean> = _rightClickArmed.asStateFlow()
    /**
     * Same rule as touch mode: only fill selects FILL, and everything else, including a missing
     * key, gives FIT.
     */
    private val _videoFitMode = MutableStateFlow(
        if (prefs.getString("video_fit", "fit") == "fill") VideoFitMode.FILL else VideoFitMode.FIT
    )
    val videoFitMode: StateFlow<VideoFitMode> = _videoFitMode.asStateFlow()
    /**
     * When the key is missing, AUTO's own pref value is what fromPref receives.
     */
    private val _streamQualityPreset = MutableStateFlow(
        StreamQualityPreset.fromPref(prefs.getString("quality_preset", StreamQualityPreset.AUTO.prefValue))
    )
    val streamQualityPreset: StateFlow<StreamQualityPreset> = _streamQualityPreset.asStateFlow()
    private val _stickyModifiers = MutableStateFlow(0)
    val stickyModifiers: StateFlow<Int> = _stickyModifiers.asStateFlow()
    private val _remoteBanner = MutableStateFlow<String?>(null)
    val remoteBanner: StateFlow<String?> = _remoteBanner.asStateFlow()
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()
    /**
     * Defaults to 1280 by 800 before any viewport size is known.
     */
    private val _viewportLogicalSize = MutableStateFlow(Size(1280.0f, 800.0f))
    private val _touchFeedback = MutableStateFlow<TouchFeedback?>(null)
    val touchFeedback: StateFlow<TouchFeedback?> = _touchFeedback.asStateFlow()
    private val _homeTab = MutableStateFlow(PrineRenHomeTab.MONITOR)
    val homeTab: StateFlow<PrineRenHomeTab> = _homeTab.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _allowControl = MutableStateFlow(true)
    val allowControl: StateFlow<Boolean> = _allowControl.asStateFlow()
    private val signer = StudioSigner()
    private val _studio = MutableStateFlow<StudioState?>(null)
    val studio: StateFlow<StudioState?> = _studio.asStateFlow()
    /**
     * _studio must be declared above this line because the enrollment callback writes it. The
     * signer is passed as a provider lambda rather than a value.
     */
    private val enrollment = StudioEnrollment({ state -> _studio.value = state }, { signer })
    private val studioDrafts: MutableMap<String, StudioDraft> = LinkedHashMap()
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
    private val _activeListenPinId = MutableStateFlow<String?>(null)
    val activeListenPinId: StateFlow<String?> = _activeListenPinId.asStateFlow()
    private val _privacyCurtainEnabled = MutableStateFlow(false)
    val privacyCurtainEnabled: StateFlow<Boolean> = _privacyCurtainEnabled.asStateFlow()
    private val _privacyLockOnExit = MutableStateFlow(false)
    val privacyLockOnExit: StateFlow<Boolean> = _privacyLockOnExit.asStateFlow()
    private val _privacyStatusMessage = MutableStateFlow("")
    val privacyStatusMessage: StateFlow<String> = _privacyStatusMessage.asStateFlow()
    /**
     * Defaults to true; the adapt state below copies this value once at construction.
     */
    private val _virtualDisplayEnabled = MutableStateFlow(prefs.getBoolean("use_virtual_display_smart_v2", true))
    val virtualDisplayEnabled: StateFlow<Boolean> = _virtualDisplayEnabled.asStateFlow()
    /**
     * Seeded from _virtualDisplayEnabled's value at construction, so it must stay below that
     * field; later toggles of the flag do not change this initial value by themselves.
     */
    private val _activeAdaptState = MutableStateFlow(
        PrineRenAdaptState(useVirtualDisplay = _virtualDisplayEnabled.value)
    )
    val activeAdaptState: StateFlow<PrineRenAdaptState> = _activeAdaptState.asStateFlow()
    private val _activeSplitFocus = MutableStateFlow(PrineRenSplitFocus.RIGHT_CHAT)
    val activeSplitFocus: StateFlow<PrineRenSplitFocus> = _activeSplitFocus.asStateFlow()
    /**
     * The stored value is lowercased before matching, so Dark and DARK both select the dark theme;
     * a null or unknown value gives AUTO.
     */
    private val _themeMode = MutableStateFlow(
        when (prefs.getString("theme_mode", "auto")?.lowercase()) {
            "light" -> ThemeMode.LIGHT
            "dark" -> ThemeMode.DARK
            else -> ThemeMode.AUTO
        }
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()
    private val _appLanguage = MutableStateFlow(
        AppLanguage.fromPref(prefs.getString("app_language", AppLanguage.SYSTEM.code))
    )
    val appLanguage: StateFlow<AppLanguage> = _appLanguage.asStateFlow()
    /**
     * A missing key is passed to channelFromPref as stable.
     */
    private val _updateChannel = MutableStateFlow(
        UpdateChecker.channelFromPref(prefs.getString("update_channel", "stable"))
    )
    val updateChannel = _updateChannel.asStateFlow()
    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val updateUiState: StateFlow<UpdateUiState> = _updateUiState.asStateFlow()

    /** 已存的强制更新：仅当本机版本低于其要求的最低版本时保留。 */
    private val _requiredUpdate = MutableStateFlow(
        prefs.getString("required_update", null)?.let { raw ->
            runCatching {
                // runCatching turns malformed stored JSON into null, so a corrupt entry is dropped
                // instead of failing construction.
                UpdateChecker.json.decodeFromString(UpdateReleaseInfo.serializer(), raw)
            }.getOrNull()
        }?.takeIf { info ->
            val minimumVersion = info.minimumVersion
            // The entry is kept only when the release names a minimum version and the running
            // version compares below it; with no minimum, the stored entry is discarded.
            minimumVersion != null && run {
                val current = UpdateChecker.parseVersion(UpdateChecker.currentVersion())
                val required = UpdateChecker.parseVersion(minimumVersion)
                // Major, minor and patch are compared in that order, and the first that differs
                // decides. Example: current 1.4.9 against required 1.5.0 differs at minor, 4
                // versus 5 is negative, so the update stays required.
                val comparison = when {
                    current.major != required.major -> current.major.compareTo(required.major)
                    current.minor != required.minor -> current.minor.compareTo(required.minor)
                    current.patch != required.patch -> current.patch.compareTo(required.patch)
                    else -> {
                        // Reached only when all three numbers match; the prerelease identifiers
                        // then decide.
                        val currentPre = current.prerelease
                        val requiredPre = required.prerelease
                        when {
                            currentPre.isEmpty() && requiredPre.isEmpty() -> 0
                            // 无预发布标记的版本高于带预发布标记的同号版本
                            currentPre.isEmpty() -> 1
                            requiredPre.isEmpty() -> -1
                            else -> {
                                // Seeded with the comparison of list lengths, which survives only
                                // if every shared identifier is equal. Example: beta against
                                // beta.1 gives negative, so the shorter list ranks lower.
                                var result = currentPre.size.compareTo(requiredPre.size)
                                for (index in 0 until minOf(currentPre.size, requiredPre.size)) {
                                    val left = currentPre[index]
                                    val right = requiredPre[index]
                                    if (left == right) continue
                                    // Identifiers compare as numbers when both parse as Long.
                                    // Example: beta.2 against beta.10 stops at index 1, and 2
                                    // versus 10 is negative, whereas a string comparison would put
                                    // 10 first.
                                    val leftNumber = left.toLongOrNull()
                                    val rightNumber = right.toLongOrNull()
                                    result = when {
                                        leftNumber != null && rightNumber != null -> leftNumber.compareTo(rightNumber)
                                        // 数字标识低于非数字标识
                                        leftNumber != null -> -1
                                        rightNumber != null -> 1
                                        else -> left.compareTo(right)
                                    }
                                    // The first differing identifier decides the result, and later
                                    // ones are ignored.
                                    break
                                }
                                result
                            }
                        }
                    }
                }
                // A negative result means the running version is older than the required minimum,
                // so the release is kept.
                comparison < 0
            }
        }
    )
    val requiredUpdate: StateFlow<UpdateReleaseInfo?> = _requiredUpdate.asStateFlow()
    private val _launchUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    val launchUpdate: StateFlow<UpdateReleaseInfo?> = _launchUpdate.asStateFlow()
    private val _canUseApp = MutableStateFlow(false)
    val canUseApp: StateFlow<Boolean> = _canUseApp.asStateFlow()
    private val _autoReconnectLastMac = MutableStateFlow(prefs.getBoolean("auto_reconnect_last_mac", true))
    val autoReconnectLastMac: StateFlow<Boolean> = _autoReconnectLastMac.asStateFlow()
    private val _remoteBezelMode = MutableStateFlow(
        RemoteBezelMode.fromPref(prefs.getString("remote_bezel_mode", RemoteBezelMode.HANDHELD_BEZEL.prefKey))
    )
    val remoteBezelMode: StateFlow<RemoteBezelMode> = _remoteBezelMode.asStateFlow()
    private val _showLaunchIntro = MutableStateFlow(true)
    val showLaunchIntro: StateFlow<Boolean> = _showLaunchIntro.asStateFlow()
    private val _selectedPinId = MutableStateFlow<String?>(null)
    val selectedPinId: StateFlow<String?> = _selectedPinId.asStateFlow()
    val workspaceDrafts = SnapshotStateMap<String, List<PrineRenWorkspaceDraft>>()
    val workspaceSkills = SnapshotStateMap<String, List<PrineRenWorkspaceSkill>>()
    private val _detailTab = MutableStateFlow(PrineRenDetailTab.WATCH)
    val detailTab: StateFlow<PrineRenDetailTab> = _detailTab.asStateFlow()
    val otherUnread = SnapshotStateMap<String, Int>()
    private val _watchRules = MutableStateFlow<Map<String, WatchRule>>(emptyMap())
    val watchRules: StateFlow<Map<String, WatchRule>> = _watchRules.asStateFlow()
    private val _listenMeta = MutableStateFlow<Map<String, ListenMeta>>(emptyMap())
    val listenMeta: StateFlow<Map<String, ListenMeta>> = _listenMeta.asStateFlow()
    private val _hostScreenLocked = MutableStateFlow(false)
    val hostScreenLocked: StateFlow<Boolean> = _hostScreenLocked.asStateFlow()
    private val _keepAwakeActive = MutableStateFlow(false)
    val keepAwakeActive: StateFlow<Boolean> = _keepAwakeActive.asStateFlow()
    private val _candidateWindows = MutableStateFlow<List<CandidateWindow>>(emptyList())
    val candidateWindows: StateFlow<List<CandidateWindow>> = _candidateWindows.asStateFlow()
    private val _isLoadingCandidates = MutableStateFlow(false)
    val isLoadingCandidates: StateFlow<Boolean> = _isLoadingCandidates.asStateFlow()
    private val _snugSpec = MutableStateFlow(
        run {
            // The spec is built field by field from snug_* prefs and passed positionally to
            // SnugSpec; the literal arguments are fixed and are not read from prefs.
            val enabled = prefs.getBoolean("snug_viewport_enabled", true)
            // Density is matched case-insensitively; anything other than compact or large becomes
            // STANDARD.
            val density = when (prefs.getString("snug_viewport_density", "standard")?.lowercase()) {
                "compact" -> SnugDensity.COMPACT
                "large" -> SnugDensity.LARGE
                else -> SnugDensity.STANDARD
            }
            // The percentage is used only within 75 to 150; the default 0, or a stored 200,
            // becomes null.
            val densityPct = prefs.getInt("snug_viewport_density_pct", 0).takeIf { it in 75..150 }
            val followRotation = prefs.getBoolean("snug_follow_rotation", true)
            // Bundle ids are lowercased and then collected with toSet, so Foo and foo collapse
            // into one entry.
            val excludedBundles = (prefs.getStringSet("snug_excluded_bundles", emptySet()) ?: emptySet())
                .map { it.lowercase() }
                .toSet()
            val preserveWidth = prefs.getBoolean("snug_preserve_width", false)
            val deferRestore = prefs.getBoolean("snug_defer_restore", false)
            // Only exactly 15 or 60 map to a grace value; 0, 30 or any other stored number gives
            // IMMEDIATE.
            val grace = when (prefs.getInt("snug_grace_secs", 0)) {
                15 -> SnugGrace.SEC_15
                60 -> SnugGrace.SEC_60
                else -> SnugGrace.IMMEDIATE
            }
            val fontSteps = prefs.getInt("snug_font_steps", 2)
            SnugSpec(
                enabled, 0.0f, 0.0f, 2.0f, false, density, densityPct, followRotation, excludedBundles,
                preserveWidth, deferRestore, grace, 0, fontSteps, 0, false,
            )
        }
    )
    val snugSpec: StateFlow<SnugSpec> = _snugSpec.asStateFlow()
    private val _diagIsRunning = MutableStateFlow(false)
    val diagIsRunning: StateFlow<Boolean> = _diagIsRunning.asStateFlow()
    private val _diagProgressText = MutableStateFlow("")
    val diagProgressText: StateFlow<String> = _diagProgressText.asStateFlow()
    private val _diagReport = MutableStateFlow<DiagRawResult?>(null)
    val diagReport: StateFlow<DiagRawResult?> = _diagReport.asStateFlow()
    private val _diagEvaluated = MutableStateFlow<DiagEvaluation?>(null)
    val diagEvaluated: StateFlow<DiagEvaluation?> = _diagEvaluated.asStateFlow()

    /**
     * Computed once, on first read, by scanning regular codecs for a decoder that lists
     * video/hevc. The main decoder receives this as a lambda, so the scan runs only when that
     * decoder asks.
     */
    val hasHevcDecoder: Boolean by lazy {
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.supportedTypes.any { it.equals("video/hevc", ignoreCase = true) }
        }
    }

    /** 主视频解码器。 */
    val mainVideoDecoder: VideoDecoderSurface = VideoDecoderSurface(
        false,
        { stage -> _videoStage.value = stage },
        { hasHevcDecoder },
        { telemetry -> _videoTelemetry.value = telemetry },
        { message -> connectionDebugLog.log(message) },
    )

    /**
     * Bridge for native callbacks, which may arrive off the main thread. Parsing and diagnostic
     * grading run on the calling thread, and only the resulting state writes are posted to the
     * main dispatcher; onVideo instead routes frames synchronously.
     */
    private val nativeListener: NativeCallbackListener = object : NativeCallbackListener {
        override fun onAudio(codec: Int, sampleRate: Int, channels: Int, streamId: Int, timestampUs: Long, data: ByteArray) {
        }

        override fun onControl(json: String) {
            // Parsing happens on the calling thread. Main.immediate runs handleControlEvent at
            // once when already on the main thread, and dispatches to it otherwise.
            val event = ControlEvent.parse(json)
            viewModelScope.launch(Dispatchers.Main.immediate) {
                handleControlEvent(event)
            }
        }

        override fun onDiagProgress(step: String) {
            // The raw step passes through redactSecrets before it is written to the debug log.
            connectionDebugLog.log("诊断阶段 " + redactSecrets(step, "", ""))
            // Step names are trimmed and lowercased, and the bare and stage_-prefixed forms map to
            // the same label. Example: " Stage_Latency " and latency both show the latency label,
            // while an unknown step is shown as received.
            val label = when (step.trim().lowercase()) {
                "bandwidth" -> L10n.t("diag.stage_bandwidth")
                "summary" -> L10n.t("diag.stage_summary")
                "stage_handshake" -> L10n.t("diag.stage_handshake")
                "stage_summary" -> L10n.t("diag.stage_summary")
                "latency" -> L10n.t("diag.stage_latency")
                "path" -> L10n.t("diag.stage_path")
                "handshake" -> L10n.t("diag.stage_handshake")
                "stage_bandwidth" -> L10n.t("diag.stage_bandwidth")
                "stage_path" -> L10n.t("diag.stage_path")
                "stage_latency" -> L10n.t("diag.stage_latency")
                else -> step
            }
            _diagProgressText.value = label
        }

        override fun onDiagResult(json: String) {
            // Every field is read with a default, so missing keys never fail; only unparseable
            // JSON does, and runCatching turns that into a null result.
            val result = runCatching {
                val obj = JSONObject(json)
                DiagRawResult(
                    obj.optBoolean("ok", false),
                    obj.optString("error", ""),
                    obj.optBoolean("is_live_session", false),
                    obj.optString("host_name", ""),
                    obj.optString("host_os", ""),
                    obj.optString("link_mode", ""),
                    obj.optString("transport_protocol", ""),
                    obj.optString("remote_addr", ""),
                    obj.optBoolean("is_ipv6", false),
                    obj.optBoolean("local_has_ipv6", false),
                    obj.optBoolean("local_tun_detected", false),
                    obj.optString("local_tun_interface", ""),
                    obj.optBoolean("local_proxy_detected", false),
                    obj.optString("local_proxy_detail", ""),
                    obj.optString("local_nat_type", "unknown"),
                    obj.optString("remote_nat_type", "unknown"),
                    obj.optBoolean("remote_has_ipv6", false),
                    obj.optBoolean("remote_has_public_ipv4", false),
                    obj.optBoolean("same_lan_subnet_missed", false),
                    obj.optInt("candidate_paths_count", 0),
                    obj.optInt("rtt_min_ms", 0),
                    obj.optInt("rtt_avg_ms", 0),
                    obj.optInt("rtt_max_ms", 0),
                    obj.optInt("jitter_ms", 0),
                    obj.optDouble("loss_percent", 0.0),
                    obj.optInt("handshake_ms", 0),
                    obj.optDouble("downlink_mbps", 0.0),
                    obj.optBoolean("probe_supported", true),
                    obj.optInt("host_target_fps", 45),
                    obj.optBoolean("host_dynamic_res", true),
                    obj.optBoolean("host_screen_perm_ok", true),
                    obj.optBoolean("host_input_perm_ok", true),
                    obj.optInt("host_active_streams", 0),
                )
            }.getOrNull()

            // The evaluation is built here on the callback thread. A null result gives a null
            // evaluation, and both are still published below, so the running flag is cleared
            // either way.
            val evaluation: DiagEvaluation? = if (result != null) {
                val localV6 = if (result.localHasIpv6) L10n.t("diag.v6_yes") else L10n.t("diag.v6_no")
                val remoteV6 = if (result.remoteHasIpv6) L10n.t("diag.v6_yes") else L10n.t("diag.v6_no")
                val localBadge = L10n.t("diag.env_local_badge", localV6, natTypeLabel(result.localNatType))
                val remoteBadge = L10n.t("diag.env_remote_badge", remoteV6, natTypeLabel(result.remoteNatType))
                val tunDetected = result.localTunDetected
                val proxyDetected = result.localProxyDetected
                // 本机 TUN / 代理干扰说明
                val interferenceNote = when {
                    tunDetected && proxyDetected -> result.localTunInterface + " · " + result.localProxyDetail
                    tunDetected -> result.localTunInterface
                    proxyDetected -> result.localProxyDetail
                    else -> ""
                }
                val isTailscale = result.linkMode == "tailscale"
                if (!result.ok) {
                    val error = result.error
                    // Hints are chosen in priority order: Tailscale-specific error texts first,
                    // then any other Tailscale failure, then TUN, then proxy, then the general
                    // hint.
                    val hint = when {
                        isTailscale && error.contains("tailscale unavailable", ignoreCase = true) ->
                            L10n.t("connection.tailscale_enable_phone")
                        isTailscale && error.contains("invalid tailscale address", ignoreCase = true) ->
                            L10n.t("connection.tailscale_invalid")
                        isTailscale -> L10n.t("connection.diag_tailscale_fail")
                        tunDetected -> L10n.t("diag.fail_hint_tun", result.localTunInterface)
                        proxyDetected -> L10n.t("diag.proxy_relay_detour_note", result.localProxyDetail)
                        else -> L10n.t("diag.fail_hint_general")
                    }
                    // The relay verdict is computed only for non-Tailscale links, and only its
                    // first element is used as the note.
                    val relayNote = if (!isTailscale) relayPathVerdict(result).first else ""
                    val title = L10n.t("diag.fail_hero_title")
                    // Example: an error of "timeout" with no TUN or proxy gives "timeout — "
                    // followed by the general hint; a blank error shows the hint alone.
                    val detail = if (!error.isBlank()) "$error — $hint" else hint
                    // The failure evaluation is always CRITICAL, has no category items and passes
                    // true as its eighth argument.
                    DiagEvaluation(
                        DiagSeverity.CRITICAL, title, detail, relayNote, localBadge, remoteBadge,
                        interferenceNote, true, emptyList(),
                    )
                } else {
                    val isRelay = result.linkMode == "wan_relay"
                    val isLan = result.linkMode == "lan"
                    var relayNote = ""
                    // The path category depends on link mode. lan and tailscale are GOOD, and
                    // wan_relay takes its title, detail and severity from relayPathVerdict. Any
                    // other mode is treated as direct p2p and titled v6 or v4 by isIpv6.
                    val pathItem = if (isLan) {
                        DiagCategory(
                            "path", L10n.t("diag.cat_path"), DiagSeverity.GOOD,
                            L10n.t("diag.path_lan_title"), L10n.t("diag.path_lan_desc"),
                        )
                    } else if (isTailscale) {
                        DiagCategory(
                            "path", L10n.t("diag.cat_path"), DiagSeverity.GOOD,
                            L10n.t("link.tailscale"), L10n.t("diag.path_p2p_desc"),
                        )
                    } else if (isRelay) {
                        val (title, detail, severity) = relayPathVerdict(result)
                        // relayNote is set only on the relay path and stays empty on every other
                        // path.
                        relayNote = "$title — $detail"
                        DiagCategory("path", L10n.t("diag.cat_path"), severity, title, detail)
                    } else {
                        val title = L10n.t(if (result.isIpv6) "diag.path_p2p_v6_title" else "diag.path_p2p_v4_title")
                        val desc = L10n.t("diag.path_p2p_desc")
                        val detail = if (tunDetected) desc + " " + L10n.t("diag.path_tun_note", result.localTunInterface) else desc
                        DiagCategory("path", L10n.t("diag.cat_path"), DiagSeverity.GOOD, title, detail)
                    }

                    val rttMax = result.rttMaxMs
                    // The spread between max and min RTT is clamped at zero in case min exceeds
                    // max.
                    val spread = (rttMax - result.rttMinMs).coerceAtLeast(0)
                    val loss = result.lossPercent
                    val jitter = result.jitterMs
                    // Any one of loss at 2.0 percent or more, jitter at 42 or more, or spread at
                    // 95 or more sets the flag. Example: min 20 and max 130 give a spread of 110,
                    // so the flag is set even with zero loss and low jitter.
                    val jitterIssue = loss >= 2.0 || jitter >= 42 || spread >= 95
                    val rttAvg = result.rttAvgMs
                    val highRtt = rttAvg >= 125
                    val probeSupported = result.probeSupported
                    val downlink = result.downlinkMbps
                    // Low bandwidth requires a probe-capable host and a positive downlink below
                    // 2.4; a downlink of 0.0 never counts as low.
                    val lowBandwidth = probeSupported && downlink > 0.0 && downlink < 2.4

                    // The latency category is chosen in priority order: jitter gives CRITICAL,
                    // then an average RTT of 125 or more, then low bandwidth, both WARNING;
                    // otherwise GOOD.
                    val latencyItem = if (jitterIssue) {
                        DiagCategory(
                            "latency", L10n.t("diag.cat_lag"), DiagSeverity.CRITICAL,
                            L10n.t("diag.lag_jitter_title", rttAvg, rttMax),
                            L10n.t("diag.lag_jitter_desc", jitter, "%.1f".format(loss)),
                        )
                    } else if (highRtt) {
                        DiagCategory(
                            "latency", L10n.t("diag.cat_lag"), DiagSeverity.WARNING,
                            L10n.t("diag.lag_high_rtt_title", rttAvg), L10n.t("diag.lag_high_rtt_desc"),
                        )
                    } else if (lowBandwidth) {
                        DiagCategory(
                            "latency", L10n.t("diag.cat_lag"), DiagSeverity.WARNING,
                            L10n.t("diag.lag_low_bw_title", "%.1f".format(downlink)), L10n.t("diag.lag_low_bw_desc"),
                        )
                    } else {
                        // In the good case, a downlink of 0.0 shows the sufficient text instead of
                        // 0.0 Mbps.
                        val bandwidthText = if (downlink > 0.0) "%.1f Mbps".format(downlink) else L10n.t("diag.bw_sufficient")
                        DiagCategory(
                            "latency", L10n.t("diag.cat_lag"), DiagSeverity.GOOD,
                            L10n.t("diag.lag_good_title", rttAvg, bandwidthText), L10n.t("diag.lag_good_desc", jitter),
                        )
                    }

                    // && binds tighter than ||, so a LAN link alone qualifies for the UHD
                    // prediction; other links need a probe-capable host, at least 8.0 Mbps and no
                    // relay.
                    val clarityItem = if (probeSupported && downlink >= 8.0 && !isRelay || isLan) {
                        DiagCategory(
                            "clarity", L10n.t("diag.cat_clarity"), DiagSeverity.GOOD,
                            L10n.t("diag.clarity_pred_uhd_title"), L10n.t("diag.clarity_pred_uhd_desc"),
                        )
                    } else if (probeSupported && !(downlink >= 3.0)) {
                        // Example: a downlink of 5.0 on a direct link fails the 8.0 test and
                        // passes the 3.0 test, so it reaches the last branch and gets the GOOD HD
                        // prediction; on a relay with dynamic resolution it would be WARNING.
                        DiagCategory(
                            "clarity", L10n.t("diag.cat_clarity"), DiagSeverity.WARNING,
                            L10n.t("diag.clarity_pred_low_title", "%.1f".format(downlink)),
                            L10n.t("diag.clarity_pred_low_desc"),
                        )
                    } else {
                        DiagCategory(
                            "clarity", L10n.t("diag.cat_clarity"),
                            if (isRelay && result.hostDynamicRes) DiagSeverity.WARNING else DiagSeverity.GOOD,
                            L10n.t(if (isRelay) "diag.clarity_pred_relay_ok_title" else "diag.clarity_pred_hd_title"),
                            L10n.t(if (isRelay) "diag.clarity_pred_relay_ok_desc" else "diag.clarity_pred_hd_desc"),
                        )
                    }

                    // The permission flags count only when the host supports probing; hosts
                    // without probing get the GOOD legacy item instead.
                    val permissionMissing = probeSupported && (!result.hostScreenPermOk || !result.hostInputPermOk)
                    val deviceItem = if (permissionMissing) {
                        DiagCategory(
                            "device", L10n.t("diag.cat_device"), DiagSeverity.CRITICAL,
                            L10n.t("diag.dev_perm_missing_title"), L10n.t("diag.dev_perm_missing_desc"),
                        )
                    } else if (!probeSupported) {
                        DiagCategory(
                            "device", L10n.t("diag.cat_device"), DiagSeverity.GOOD,
                            L10n.t("diag.dev_legacy_host_title"), L10n.t("diag.dev_legacy_host_desc"),
                        )
                    } else {
                        val targetFps = result.hostTargetFps
                        // A non-positive target fps falls back to 45, the same value used as the
                        // parse default.
                        val fps = if (targetFps > 0) targetFps else 45
                        DiagCategory(
                            "device", L10n.t("diag.cat_device"), DiagSeverity.GOOD,
                            L10n.t("diag.dev_good_title", fps), L10n.t("diag.dev_good_desc"),
                        )
                    }

                    val items = listOf(pathItem, latencyItem, clarityItem, deviceItem)
                    // 总体评级取各项中最严重的一级
                    val overall = when {
                        items.any { it.severity == DiagSeverity.CRITICAL } -> DiagSeverity.CRITICAL
                        items.any { it.severity == DiagSeverity.WARNING } -> DiagSeverity.WARNING
                        else -> DiagSeverity.GOOD
                    }

                    // Headlines go in priority order: missing permissions, a missed same-LAN
                    // subnet, jitter, then, for non-relay links without low bandwidth, high RTT or
                    // excellent. Relay or low-bandwidth links get the relay headline with the path
                    // detail.
                    val (heroTitle, heroDetail) = if (permissionMissing) {
                        L10n.t("diag.hero_perm_title") to L10n.t("diag.dev_perm_missing_desc")
                    } else if (result.sameLanSubnetMissed) {
                        L10n.t("diag.hero_missed_lan_title") to L10n.t("diag.path_missed_lan_desc")
                    } else {
                        val latencyDetail = latencyItem.detail
                        if (jitterIssue) {
                            L10n.t("diag.hero_jitter_title") to latencyDetail
                        } else if (!lowBandwidth && !isRelay) {
                            if (highRtt) {
                                L10n.t("diag.hero_high_rtt_title") to latencyDetail
                            } else {
                                L10n.t("diag.hero_excellent_title") to L10n.t("diag.hero_excellent_desc")
                            }
                        } else {
                            L10n.t("diag.hero_relay_title") to pathItem.detail
                        }
                    }
                    // The eighth argument is true when the link is relayed or when a local TUN or
                    // proxy is detected.
                    DiagEvaluation(
                        overall, heroTitle, heroDetail, relayNote, localBadge, remoteBadge, interferenceNote,
                        isRelay || tunDetected || proxyDetected, items,
                    )
                }
            } else {
                null
            }
            // The report, the evaluation and the running flag are written together on the main
            // thread.
            viewModelScope.launch(Dispatchers.Main.immediate) {
                _diagReport.value = result
                _diagEvaluated.value = evaluation
                _diagIsRunning.value = false
            }
        }

        override fun onProbeResult(resultsJson: String) {
            // Parsed on the callback thread. The flag is cleared before the empty check, so an
            // empty list still releases it, and only non-empty results reach applyProbeResults.
            val results = DeviceProbeResult.parseList(resultsJson)
            probeRunning.set(false)
            if (results.isEmpty()) return
            viewModelScope.launch(Dispatchers.Main.immediate) {
                applyProbeResults(results)
            }
        }

        override fun onStatus(status: String) {
            // Status strings are handled on the main dispatcher, the same way as control events.
            viewModelScope.launch(Dispatchers.Main.immediate) {
                handleStatus(status)
            }
        }

        override fun onVideo(
            codec: Int,
            flags: Int,
            windowId: Int,
            timestampUs: Long,
            width: Int,
            height: Int,
            data: ByteArray,
        ) {
            // Routing runs under videoRouteLock, so frames are submitted one at a time across the
            // main and popover decoders.
            synchronized(videoRouteLock) {
                val activeId = activeWindowIdAtomic
                // With no active window, id 0, every frame is dropped.
                if (activeId != 0) {
                    if (windowId == activeId) {
                        // The stage moves to decoding only for non-empty frames and never
                        // overrides ready or adapting, so later frames do not pull an advanced
                        // stage back.
                        if (data.isNotEmpty() &&
                            _videoStage.value != "ws.video_ready" &&
                            _videoStage.value != "ws.video_adapting"
                        ) {
                            _videoStage.value = "ws.video_decoding"
                        }
                        mainVideoDecoder.submitFrame(codec, flags, timestampUs, width, height, data)
                    } else if (windowId in popoverWindowIds) {
                        // 只接收挂在当前主窗口下的弹出窗口的帧
                        if (_windowTopology.value.any { it.windowId == windowId && it.parentWindowId == activeId }) {
                            // A popover frame needs both membership in popoverWindowIds and a
                            // topology entry whose parent is the active window; otherwise it is
                            // dropped before any decoder is created.
                            getOrCreatePopoverDecoder(windowId).submitFrame(codec, flags, timestampUs, width, height, data)
                        }
                    }
                }
            }
        }
    }

    init {
        // L10n is initialized with the context before the next line applies the stored language.
        L10n.init(appContext)
        L10n.setLanguage(_appLanguage.value)
        // 清除已存的 WAN 配置项
        prefs.edit()
            .remove("wan_coord")
            .remove("wan_relay")
            .remove("wan_token")
            .remove("wan_fallback")
            .remove("wan_insecure")
            .apply()
        // 逐个串行解析排队的 NSD 服务
        viewModelScope.launch {
            // The loop suspends on the unlimited channel and resolves one service at a time; it
            // ends only when the channel is closed or the scope is cancelled.
            for ((listener, serviceInfo) in nsdResolveQueue) {
                resolveNsdServiceSequential(listener, serviceInfo)
            }
        }
        // Runs after the prefs cleanup and after the NSD consumer has been launched.
        checkForUpdates(true)
    }

    /**
     * These two flows are declared after the init block, and Kotlin runs initializers in
     * declaration order, so they are still unset while init runs; code called from init must not
     * read them.
     */
    private val _selectedEntryId = MutableStateFlow<String?>(null)
    val selectedEntryId: StateFlow<String?> = _selectedEntryId.asStateFlow()
    /**
     * Preview images keyed by window id.
     */
    private val _windowPreviews = MutableStateFlow<Map<Int, ImageBitmap>>(emptyMap())
    val windowPreviews: StateFlow<Map<Int, ImageBitmap>> = _windowPreviews.asStateFlow()
}
