/*
 * Declares the state of one Android view model: a fixed set of shared-preference key names, plain
 * mutable fields for pending connections, windows, drags, discovery and background jobs, and many
 * paired state fields. Each pair is an underscore-named MutableStateFlow with a same-named
 * read-only StateFlow view of it. The @Volatile flags and the AtomicBoolean are
 * the only fields whose writes are guaranteed to be visible across threads. Video decoding is
 * split between one main decoder and a concurrent map of decoders keyed by popover window id.
 */
package ren.onekb.openuu

import a2.k_2
import a2.r
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodecList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.diag.ConnectionDebugLog
import app.diag.DiagCheckItem
import app.diag.DiagLevel
import app.diag.EvaluatedLinkDiagnosis
import app.diag.LinkDiagReport
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemoteControlFrameCodec
import app.prineren.remote.core.protocol.RemoteListenSessionSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.prineren.remote.core.protocol.RemoteWatchAlertPush
import app.ui.effects.ThemeMode
import app.update.ReadyToInstall
import app.update.UpToDate
import app.update.UpdateAvailable
import app.update.UpdateFailed
import app.update.UpdateInstaller
import app.update.UpdateReleaseInfo
import app.update.UpdateState
import d2.C_2
import f0.D_2
import f0.g_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import snug.SnugDensity
import snug.SnugGrace
import snug.SnugSpec
import support.natTypeLabel
import support.redactSecrets
import support.relayPathVerdict
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * Every field below is per-instance state, so it lasts as long as one view model instance; only
 * the companion constants are shared.
 *
 * App 的 ViewModel。持有连接状态、视频解码器的引用；native 回调来的控制消息（JSON）会被解析，转成给 UI 展示的状态。
 */
class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        // Preference file and keys.
        private const val PREFS_NAME = "prineren_openuu_prefs"
        /**
         * These strings are the exact keys looked up in the preference file, so changing one
         * leaves any value saved under the old string unread.
         */
        private const val KEY_LAST_TARGET = "last_target"
        private const val KEY_LAST_PIN = "last_pin"
        private const val KEY_LAST_DEVICE = "last_connected_device_id"
        private const val KEY_QUALITY_PRESET = "quality_preset"
        private const val KEY_VIDEO_FIT = "video_fit"
        /**
         * The stored key has a suffix that the constant's name lacks, so look for the string
         * itself, not the name, in saved preference data.
         */
        private const val KEY_USE_VIRTUAL_DISPLAY = "use_virtual_display_smart_v2"
        private const val KEY_WAN_DIRECT_ONLY = "wan_direct_only"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_APP_LANGUAGE = "app_language"
        private const val KEY_UPDATE_CHANNEL = "update_channel"
        private const val KEY_REQUIRED_UPDATE = "required_update"
        private const val KEY_AUTO_IME_ON_TAP = "auto_ime_on_tap"
        /**
         * As above, the stored string differs from the constant name, so both must be known when
         * tracing this setting in saved data.
         */
        private const val KEY_AUTO_RECONNECT = "auto_reconnect_last_mac"
        private const val KEY_REMOTE_BEZEL_MODE = "remote_bezel_mode"
        private const val KEY_TOUCH_MODE = "touch_mode"
        /**
         * This key and the one ending in _pct are separate entries, so a value written under one
         * is never returned when reading the other.
         */
        private const val KEY_SNUG_DENSITY = "snug_viewport_density"
        private const val KEY_SNUG_DENSITY_PCT = "snug_viewport_density_pct"
        private const val KEY_SNUG_FONT_STEPS = "snug_font_steps"
        private const val KEY_SNUG_PRESERVE_WIDTH = "snug_preserve_width"
        private const val KEY_SNUG_ENABLED = "snug_viewport_enabled"
        private const val KEY_SNUG_FOLLOW_ROTATION = "snug_follow_rotation"
        private const val KEY_SNUG_DEFER_RESTORE = "snug_defer_restore"
        private const val KEY_SNUG_GRACE_SECS = "snug_grace_secs"
        /**
         * The key holds the set of bundles that the snug settings leave out, stored under one
         * entry.
         */
        private const val KEY_SNUG_EXCLUDED_BUNDLES = "snug_excluded_bundles"

        /** 按 deviceId（为空时用 地址:端口）合并两路发现结果；同一设备合并地址列表，并用另一路补全空字段 */
        fun mergeDiscoveredPeers(
            rustPeers: List<DiscoveredPeer>,
            nsdPeers: Collection<DiscoveredPeer>,
        ): List<DiscoveredPeer> {
            // LinkedHashMap keeps insertion order, so the result lists rust peers first in their
            // own order, then NSD-only peers appended in NSD order.
            val map = LinkedHashMap<String, DiscoveredPeer>()
            rustPeers.forEach { peer ->
                val k = peer.deviceId.ifBlank { "${peer.primaryAddress}:${peer.port}" }
                // When two rust peers share a key, the later one replaces the earlier one.
                map[k] = peer
            }
            nsdPeers.forEach { peer ->
                val k = peer.deviceId.ifBlank { "${peer.primaryAddress}:${peer.port}" }
                val existing = map[k]
                if (existing == null) {
                    map[k] = peer
                } else {
                    map[k] = existing.copy(
                        deviceCode = existing.deviceCode.ifBlank { peer.deviceCode },
                        endpointId = existing.endpointId.ifBlank { peer.endpointId },
                        addresses = (peer.addresses + existing.addresses)
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .distinct(),
                        deviceName = existing.deviceName.ifBlank { peer.deviceName },
                    )
                }
            }
            return map.values.toList()
        }

        /** 只保留应用窗口类型的钉（sourceKind 为 window 且不是全屏桌面） */
        fun filterAppWindowPins(pins: List<CompanionPinSummary>): List<CompanionPinSummary> {
            // A pin is kept only if its sourceKind is exactly "window" and isFullDesktop() is
            // false.
            return pins.filter { pin ->
                if (pin.sourceKind != "window") {
                    return@filter false
                }
                if (pin.isFullDesktop) {
                    return@filter false
                }
                true
            }
        }

        /**
         * Returns the first peer with a non-blank primaryAddress that matches by remoteDeviceId,
         * by nine-digit device code, or by the cleaned target equal to deviceId or endpointId.
         * When several peers match, list order decides, and null means no peer matched.
         */
        fun findMatchingLanPeer(
            peers: List<DiscoveredPeer>,
            target: String,
            remoteDeviceId: String = ""
        ): DiscoveredPeer? {
            val cleanTarget = DeviceBookRepository.sanitizeTargetForUse(target)
            // Only a result of exactly nine characters takes part in the deviceCode comparison
            // below.
            val directCode = DeviceBookRepository.extractNineDigitCode(cleanTarget)
            return peers.firstOrNull { peer ->
                peer.primaryAddress.isNotBlank() && (
                    (remoteDeviceId.isNotBlank() && peer.deviceId == remoteDeviceId) ||
                        (directCode.length == 9 && peer.deviceCode == directCode) ||
                        (cleanTarget.isNotBlank() && (peer.deviceId == cleanTarget || peer.endpointId == cleanTarget))
                    )
            }
        }
    }

    data class PendingVisit(val pin: String, val window: Int, val bot: String, val event: String)

    data class WatchTarget(
        val deviceId: String,
        val pinId: String,
        val alertId: String
    )

    /** 当前主视频窗口 id；0 表示没有主窗口，此时不路由视频帧。 */
    @Volatile internal var activeWindowIdAtomic: Int = 0

    /**
     * Not volatile, unlike the flags around it, so reading it off the thread that writes it may
     * return a stale value.
     */
    internal var appIsVisible: Boolean = false

    private var bannerClearJob: Job? = null

    private var clipboardListenerRegistered: Boolean = false

    private var clipboardListener: ClipboardManager.OnPrimaryClipChangedListener? = null

    private var closeRefresh: Job? = null

    /**
     * A Long counter starting at 0, so it can be incremented far past the Int range without
     * wrapping.
     */
    internal var decoderGeneration: Long = 0L

    private var didInitializeRuntime: Boolean = false

    @Volatile internal var didTriggerAutoReconnect: Boolean = false

    private var dragButton: Int = 0

    private var dragTargetRelX: Float = 0f

    private var dragTargetRelY: Float = 0f

    private var dragTargetWindowId: Int = 0

    internal var hevcFailedThisSession: Boolean = false

    private var layoutWait: Job? = null

    /**
     * Nullable, so null stands for no window id at all, which keeps it separate from 0, the
     * default of the non-null window id fields.
     */
    private var lostWindowId: Int? = null

    private var multicastLock: WifiManager.MulticastLock? = null

    private var nearbyDiscoveryJob: Job? = null

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    internal var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null

    private var nsdManager: NsdManager? = null

    /**
     * Null when there is no pending connection; it holds one DeviceBookEntry at a time, so a
     * second assignment replaces the first.
     */
    private var pendingConnection: DeviceBookEntry? = null

    private var pendingDeepLinkPinId: String? = null

    private var pendingLaunchIntent: Intent? = null

    private var pendingUpdate: UpdateReleaseInfo? = null

    internal var pendingVisit: PendingVisit? = null

    private var pendingWatchTarget: WatchTarget? = null

    private var pendingWindowTarget: RemoteWindowTarget? = null

    private var pendingWindowTimeout: Job? = null

    private var previewRequest: String? = null

    private var previousWindowId: Int = 0

    internal var runtimeHandle: Long = 0L

    private var savedDeviceMonitorJob: Job? = null

    private var startupCheckComplete: Boolean = false

    private var startupRetry: Job? = null

    private var studioSerial: Long = 0L

    private var toastClearJob: Job? = null

    private var updateCheckJob: Job? = null

    private var usedTimeoutRetry: Boolean = false

    @Volatile internal var userManuallyDisconnected: Boolean = false

    /**
     * The application context is used rather than an Activity, so the ViewModel holds no
     * screen-scoped context.
     */
    internal val appContext: Context = application.applicationContext

    /**
     * Holds the preference file whose entries use the key constants in the companion object.
     *
     * A single preference store feeds the initializers below; each key is read once when its flow
     * is built, so later edits to the file do not reach those flows by themselves.
     */
    internal val prefs: SharedPreferences = appContext.getSharedPreferences("prineren_openuu_prefs", 0)

    /** 本机端设备书。 */
    internal val deviceBookRepo = DeviceBookRepository(appContext.filesDir)
    /**
     * Reuses the frame codec's Json configuration instead of building a separate one.
     */
    private val extJson: Json = RemoteControlFrameCodec.json
    /**
     * Receives log lines from the main decoder's logging lambda and from onDiagProgress.
     */
    internal val connectionDebugLog = ConnectionDebugLog(appContext)

    /** 待解析的 NSD 服务，由 init 中的协程逐个串行解析。 */
    internal val nsdResolveQueue = Channel<Pair<NsdManager.DiscoveryListener, NsdServiceInfo>>(Channel.UNLIMITED)
    /**
     * Keyed by String, so two peers reported under the same key leave only the last one in the
     * map.
     *
     * Peers found over NSD, keyed by string; LinkedHashMap keeps insertion order, so iteration
     * follows discovery order.
     */
    internal val nsdPeersMap: MutableMap<String, DiscoveredPeer> = LinkedHashMap()
    private var rustPeers: List<DiscoveredPeer> = emptyList()
    /**
     * Target and PIN of the last connection attempt, kept apart from the diagnostic pair below.
     */
    private var lastConnectTarget = ""
    private var lastConnectPin = ""
    /**
     * Target and PIN used for diagnostics, held separately from the connection pair above.
     */
    internal var diagnosticTarget: String? = null

    internal var diagnosticPin: String? = null

    private val _connectionSource = MutableStateFlow("")
    val connectionSource: StateFlow<String> = _connectionSource.asStateFlow()
    internal val _scannedPairing = MutableStateFlow<DeviceBookEntry?>(null)
    val scannedPairing: StateFlow<DeviceBookEntry?> = _scannedPairing.asStateFlow()
    private val _tailscaleReady = MutableStateFlow(false)
    val tailscaleReady: StateFlow<Boolean> = _tailscaleReady.asStateFlow()
    /**
     * An AtomicBoolean can be tested and set in one compareAndSet step, so two threads cannot both
     * see false and both set it to true.
     *
     * Set while a device probe is in flight; onProbeResult clears it before it checks for an empty
     * result, so even an empty reply releases it.
     */
    private val probeRunning = AtomicBoolean()

    /** 上次发出的剪贴板内容哈希。 */
    private var lastSentClipHash: String? = null

    /** 串行化视频帧在主窗口与弹出窗口解码器之间的路由。 */
    /**
     * Typed as Any, with no members of its own, so its only use is as a monitor object for
     * synchronized blocks.
     */
    private val videoRouteLock = Any()
    private var knownNormalWindowIds: Set<Int> = emptySet()
    /**
     * A key-set view of a ConcurrentHashMap, so adding and removing window ids from several
     * threads needs no outside lock.
     *
     * A concurrent set, because onVideo reads it from the native callback thread; membership alone
     * does not route a frame, since onVideo also checks the topology.
     */
    private val popoverWindowIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    private var dragPoint: Offset = Offset.Zero
    /**
     * One decoder per popover window id, held in a ConcurrentHashMap so entries can be added or
     * removed while other threads read the map.
     *
     * One decoder per popover window id, created on demand through getOrCreatePopoverDecoder from
     * onVideo.
     */
    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()

    /**
     * Starts Idle before any status or control event arrives.
     */
    internal val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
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
    internal val _deviceBook = MutableStateFlow<List<DeviceBookEntry>>(emptyList())
    val deviceBook: StateFlow<List<DeviceBookEntry>> = _deviceBook.asStateFlow()
    internal val _probeResults = MutableStateFlow<Map<String, DeviceProbeResult>>(emptyMap())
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
    internal val _inRemoteWorkspace = MutableStateFlow(false)
    val inRemoteWorkspace: StateFlow<Boolean> = _inRemoteWorkspace.asStateFlow()
    internal val _remoteApps = MutableStateFlow<List<RemoteAppSummary>>(emptyList())
    val remoteApps: StateFlow<List<RemoteAppSummary>> = _remoteApps.asStateFlow()
    private val _appIcons = MutableStateFlow<Map<String, ImageBitmap>>(emptyMap())
    val appIcons: StateFlow<Map<String, ImageBitmap>> = _appIcons.asStateFlow()
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    val windowTopology: StateFlow<List<WindowTopologyItem>> = _windowTopology.asStateFlow()
    internal val _activeWindowId = MutableStateFlow(0)
    val activeWindowId: StateFlow<Int> = _activeWindowId.asStateFlow()
    private val _newWindowBanner = MutableStateFlow<NewWindowFollowBanner?>(null)
    val newWindowBanner: StateFlow<NewWindowFollowBanner?> = _newWindowBanner.asStateFlow()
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
    internal val _videoStage = MutableStateFlow("ws.video_waiting")
    val videoStage: StateFlow<String> = _videoStage.asStateFlow()
    internal val _videoTelemetry = MutableStateFlow(VideoTelemetry())
    internal val videoTelemetry: StateFlow<VideoTelemetry> = _videoTelemetry.asStateFlow()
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
    private val _remoteBanner = MutableStateFlow<RemoteNotificationBanner?>(null)
    val remoteBanner: StateFlow<RemoteNotificationBanner?> = _remoteBanner.asStateFlow()
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()
    /**
     * Defaults to 1280 by 800 before any viewport size is known.
     */
    private val _viewportLogicalSize = MutableStateFlow(Size(1280.0f, 800.0f))
    private val _touchFeedback = MutableStateFlow<PrineRenTouchFeedback?>(null)
    internal val touchFeedback: StateFlow<PrineRenTouchFeedback?> = _touchFeedback.asStateFlow()
    private val _homeTab = MutableStateFlow(PrineRenHomeTab.MONITOR)
    val homeTab: StateFlow<PrineRenHomeTab> = _homeTab.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    internal val _allowControl = MutableStateFlow(true)
    val allowControl: StateFlow<Boolean> = _allowControl.asStateFlow()
    private val signer = StudioSigner()
    private val _studio = MutableStateFlow<StudioState?>(null)
    val studio: StateFlow<StudioState?> = _studio.asStateFlow()
    private val enrollment = StudioEnrollment({ key -> readEnrollmentPref(this, key) }, { key, value -> writeEnrollmentPref(this, key, value) })
    /**
     * Drafts are keyed by String, so at most one StudioDraft exists per key.
     */
    private val studioDrafts: MutableMap<String, StudioDraft> = LinkedHashMap()
    /**
     * Compose snapshot state rather than a StateFlow, so composables read and write it directly.
     */
    var studioTarget: StudioTarget? by mutableStateOf(null)
        private set
    private val _follows = MutableStateFlow<List<FollowStatus>?>(null)
    val follows: StateFlow<List<FollowStatus>?> = _follows.asStateFlow()
    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())
    val watchedPins: StateFlow<List<CompanionPinSummary>> = _watchedPins.asStateFlow()
    private val _pinThumbnails = MutableStateFlow<Map<String, RemotePinThumbnail>>(emptyMap())
    val pinThumbnails: StateFlow<Map<String, RemotePinThumbnail>> = _pinThumbnails.asStateFlow()
    private val _inAppWatchAlert = MutableStateFlow<RemoteWatchAlertPush?>(null)
    val inAppWatchAlert: StateFlow<RemoteWatchAlertPush?> = _inAppWatchAlert.asStateFlow()
    private val _listenSessions = MutableStateFlow<List<RemoteListenSessionSummary>>(emptyList())
    val listenSessions: StateFlow<List<RemoteListenSessionSummary>> = _listenSessions.asStateFlow()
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
    internal val _activeAdaptState = MutableStateFlow(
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
        UpdateInstaller.channelOf(prefs.getString("update_channel", "stable"))
    )
    val updateChannel = _updateChannel.asStateFlow()
    internal val _updateUiState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val updateUiState: StateFlow<UpdateState> = _updateUiState.asStateFlow()

    /** 已存的强制更新：仅当本机版本低于其要求的最低版本时保留。 */
    private val _requiredUpdate = MutableStateFlow(
        prefs.getString("required_update", null)?.let { raw ->
            runCatching {
                // runCatching turns malformed stored JSON into null, so a corrupt entry is dropped
                // instead of failing construction.
                UpdateInstaller.json.decodeFromString(UpdateReleaseInfo.serializer(), raw)
            }.getOrNull()
        }?.takeIf { info ->
            val minimumVersion = info.minimumVersion
            // The entry is kept only when the release names a minimum version and the running
            // version compares below it; with no minimum, the stored entry is discarded.
            minimumVersion != null && run {
                val current = UpdateInstaller.parseVersion(UpdateInstaller.minimumVersion())
                val required = UpdateInstaller.parseVersion(minimumVersion)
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
    internal val _canUseApp = MutableStateFlow(false)
    val canUseApp: StateFlow<Boolean> = _canUseApp.asStateFlow()
    internal val _autoReconnectLastMac = MutableStateFlow(prefs.getBoolean("auto_reconnect_last_mac", true))
    val autoReconnectLastMac: StateFlow<Boolean> = _autoReconnectLastMac.asStateFlow()
    private val _remoteBezelMode = MutableStateFlow(
        RemoteBezelMode.fromPref(prefs.getString("remote_bezel_mode", RemoteBezelMode.HANDHELD_BEZEL.prefKey))
    )
    val remoteBezelMode: StateFlow<RemoteBezelMode> = _remoteBezelMode.asStateFlow()
    private val _showLaunchIntro = MutableStateFlow(true)
    val showLaunchIntro: StateFlow<Boolean> = _showLaunchIntro.asStateFlow()
    private val _selectedPinId = MutableStateFlow<String?>(null)
    val selectedPinId: StateFlow<String?> = _selectedPinId.asStateFlow()
    val workspaceDrafts = mutableStateMapOf<String, String>()
    val workspaceSkills = mutableStateMapOf<String, List<String>>()
    private val _detailTab = MutableStateFlow(PrineRenDetailTab.WATCH)
    val detailTab: StateFlow<PrineRenDetailTab> = _detailTab.asStateFlow()
    val otherUnread = SnapshotStateMap<String, Int>()
    internal val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    val watchRules: StateFlow<Map<String, PrineRenWatchRuleState>> = _watchRules.asStateFlow()
    private val _listenMeta = MutableStateFlow<Map<String, PrineRenListenMeta>>(emptyMap())
    val listenMeta: StateFlow<Map<String, PrineRenListenMeta>> = _listenMeta.asStateFlow()
    private val _hostScreenLocked = MutableStateFlow(false)
    val hostScreenLocked: StateFlow<Boolean> = _hostScreenLocked.asStateFlow()
    private val _keepAwakeActive = MutableStateFlow(false)
    val keepAwakeActive: StateFlow<Boolean> = _keepAwakeActive.asStateFlow()
    private val _candidateWindows = MutableStateFlow<List<PrineRenCandidateWindow>>(emptyList())
    val candidateWindows: StateFlow<List<PrineRenCandidateWindow>> = _candidateWindows.asStateFlow()
    private val _isLoadingCandidates = MutableStateFlow(false)
    val isLoadingCandidates: StateFlow<Boolean> = _isLoadingCandidates.asStateFlow()
    internal val _snugSpec = MutableStateFlow(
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
    internal val _diagIsRunning = MutableStateFlow(false)
    val diagIsRunning: StateFlow<Boolean> = _diagIsRunning.asStateFlow()
    internal val _diagProgressText = MutableStateFlow("")
    val diagProgressText: StateFlow<String> = _diagProgressText.asStateFlow()
    internal val _diagReport = MutableStateFlow<LinkDiagReport?>(null)
    val diagReport: StateFlow<LinkDiagReport?> = _diagReport.asStateFlow()
    internal val _diagEvaluated = MutableStateFlow<EvaluatedLinkDiagnosis?>(null)
    val diagEvaluated: StateFlow<EvaluatedLinkDiagnosis?> = _diagEvaluated.asStateFlow()
    private val _selectedEntryId = MutableStateFlow<String?>(null)
    val selectedEntryId: StateFlow<String?> = _selectedEntryId.asStateFlow()
    /**
     * Base64 previews keyed by window brief. This handler only adds entries, and only for a window
     * of the active app.
     */
    private val _windowPreviews = MutableStateFlow<Map<AppWindowBrief, String>>(emptyMap())
    val windowPreviews: StateFlow<Map<AppWindowBrief, String>> = _windowPreviews.asStateFlow()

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

    /**
     * Only one main decoder exists, in contrast to the per-window map used for popovers.
     */
    /** 主视频解码器。 */
    val mainVideoDecoder: VideoDecoderSurface = VideoDecoderSurface(
        false,
        { stage -> _videoStage.value = stage },
        { hasHevcDecoder },
        { telemetry -> _videoTelemetry.value = telemetry },
        { message -> connectionDebugLog.recordMessage(message) },
        onFirstPicture = { generation -> startGenerationDecoder(generation) },
        onDecoderFailure = { generation -> startActiveWindowDecoder(generation) },
        onKeyframeNeeded = { requestKeyframeOnActiveWindow() },
    )

    // Callback object handed to the native runtime.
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
            connectionDebugLog.recordMessage("诊断阶段 " + redactSecrets(step, "", ""))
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
                LinkDiagReport(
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
            val evaluation: EvaluatedLinkDiagnosis? = if (result != null) {
                val localV6 = if (result.localHasIpv6) L10n.t("diag.v6_yes") else L10n.t("diag.v6_no")
                val remoteV6 = if (result.remoteHasIpv6) L10n.t("diag.v6_yes") else L10n.t("diag.v6_no")
                val localBadge = L10n.t("diag.env_local_badge", localV6, natTypeLabel(result.localNatType))
                val remoteBadge = L10n.t("diag.env_remote_badge", remoteV6, natTypeLabel(result.remoteNatType))
                val tunDetected = result.localTunDetected
                val proxyDetected = result.localProxyDetected
                // 本机 TUN / 代理干扰说明
                val interferenceNote = when {
                    tunDetected && proxyDetected -> result.localTunInterface + " · " + result.localProxyDetail
                    tunDetected -> result.localTunInterface.orEmpty()
                    proxyDetected -> result.localProxyDetail.orEmpty()
                    else -> ""
                }
                val isTailscale = result.linkMode == "tailscale"
                if (!result.ok) {
                    val error = result.error.orEmpty()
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
                    EvaluatedLinkDiagnosis(
                        DiagLevel.CRITICAL, title, detail, relayNote, localBadge, remoteBadge,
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
                        DiagCheckItem(
                            "path", L10n.t("diag.cat_path"), DiagLevel.GOOD,
                            L10n.t("diag.path_lan_title"), L10n.t("diag.path_lan_desc"),
                        )
                    } else if (isTailscale) {
                        DiagCheckItem(
                            "path", L10n.t("diag.cat_path"), DiagLevel.GOOD,
                            L10n.t("link.tailscale"), L10n.t("diag.path_p2p_desc"),
                        )
                    } else if (isRelay) {
                        val (title, detail, severity) = relayPathVerdict(result)
                        // relayNote is set only on the relay path and stays empty on every other
                        // path.
                        relayNote = "$title — $detail"
                        DiagCheckItem("path", L10n.t("diag.cat_path"), severity, title, detail)
                    } else {
                        val title = L10n.t(if (result.isIpv6) "diag.path_p2p_v6_title" else "diag.path_p2p_v4_title")
                        val desc = L10n.t("diag.path_p2p_desc")
                        val detail = if (tunDetected) desc + " " + L10n.t("diag.path_tun_note", result.localTunInterface) else desc
                        DiagCheckItem("path", L10n.t("diag.cat_path"), DiagLevel.GOOD, title, detail)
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
                        DiagCheckItem(
                            "latency", L10n.t("diag.cat_lag"), DiagLevel.CRITICAL,
                            L10n.t("diag.lag_jitter_title", rttAvg, rttMax),
                            L10n.t("diag.lag_jitter_desc", jitter, "%.1f".format(loss)),
                        )
                    } else if (highRtt) {
                        DiagCheckItem(
                            "latency", L10n.t("diag.cat_lag"), DiagLevel.WARNING,
                            L10n.t("diag.lag_high_rtt_title", rttAvg), L10n.t("diag.lag_high_rtt_desc"),
                        )
                    } else if (lowBandwidth) {
                        DiagCheckItem(
                            "latency", L10n.t("diag.cat_lag"), DiagLevel.WARNING,
                            L10n.t("diag.lag_low_bw_title", "%.1f".format(downlink)), L10n.t("diag.lag_low_bw_desc"),
                        )
                    } else {
                        // In the good case, a downlink of 0.0 shows the sufficient text instead of
                        // 0.0 Mbps.
                        val bandwidthText = if (downlink > 0.0) "%.1f Mbps".format(downlink) else L10n.t("diag.bw_sufficient")
                        DiagCheckItem(
                            "latency", L10n.t("diag.cat_lag"), DiagLevel.GOOD,
                            L10n.t("diag.lag_good_title", rttAvg, bandwidthText), L10n.t("diag.lag_good_desc", jitter),
                        )
                    }

                    // && binds tighter than ||, so a LAN link alone qualifies for the UHD
                    // prediction; other links need a probe-capable host, at least 8.0 Mbps and no
                    // relay.
                    val clarityItem = if (probeSupported && downlink >= 8.0 && !isRelay || isLan) {
                        DiagCheckItem(
                            "clarity", L10n.t("diag.cat_clarity"), DiagLevel.GOOD,
                            L10n.t("diag.clarity_pred_uhd_title"), L10n.t("diag.clarity_pred_uhd_desc"),
                        )
                    } else if (probeSupported && !(downlink >= 3.0)) {
                        // Example: a downlink of 5.0 on a direct link fails the 8.0 test and
                        // passes the 3.0 test, so it reaches the last branch and gets the GOOD HD
                        // prediction; on a relay with dynamic resolution it would be WARNING.
                        DiagCheckItem(
                            "clarity", L10n.t("diag.cat_clarity"), DiagLevel.WARNING,
                            L10n.t("diag.clarity_pred_low_title", "%.1f".format(downlink)),
                            L10n.t("diag.clarity_pred_low_desc"),
                        )
                    } else {
                        DiagCheckItem(
                            "clarity", L10n.t("diag.cat_clarity"),
                            if (isRelay && result.hostDynamicRes) DiagLevel.WARNING else DiagLevel.GOOD,
                            L10n.t(if (isRelay) "diag.clarity_pred_relay_ok_title" else "diag.clarity_pred_hd_title"),
                            L10n.t(if (isRelay) "diag.clarity_pred_relay_ok_desc" else "diag.clarity_pred_hd_desc"),
                        )
                    }

                    // The permission flags count only when the host supports probing; hosts
                    // without probing get the GOOD legacy item instead.
                    val permissionMissing = probeSupported && (!result.hostScreenPermOk || !result.hostInputPermOk)
                    val deviceItem = if (permissionMissing) {
                        DiagCheckItem(
                            "device", L10n.t("diag.cat_device"), DiagLevel.CRITICAL,
                            L10n.t("diag.dev_perm_missing_title"), L10n.t("diag.dev_perm_missing_desc"),
                        )
                    } else if (!probeSupported) {
                        DiagCheckItem(
                            "device", L10n.t("diag.cat_device"), DiagLevel.GOOD,
                            L10n.t("diag.dev_legacy_host_title"), L10n.t("diag.dev_legacy_host_desc"),
                        )
                    } else {
                        val targetFps = result.hostTargetFps
                        // A non-positive target fps falls back to 45, the same value used as the
                        // parse default.
                        val fps = if (targetFps > 0) targetFps else 45
                        DiagCheckItem(
                            "device", L10n.t("diag.cat_device"), DiagLevel.GOOD,
                            L10n.t("diag.dev_good_title", fps), L10n.t("diag.dev_good_desc"),
                        )
                    }

                    val items = listOf(pathItem, latencyItem, clarityItem, deviceItem)
                    // 总体评级取各项中最严重的一级
                    val overall = when {
                        items.any { it.level == DiagLevel.CRITICAL } -> DiagLevel.CRITICAL
                        items.any { it.level == DiagLevel.WARNING } -> DiagLevel.WARNING
                        else -> DiagLevel.GOOD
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
                        val latencyDetail = latencyItem.plainExplanation
                        if (jitterIssue) {
                            L10n.t("diag.hero_jitter_title") to latencyDetail
                        } else if (!lowBandwidth && !isRelay) {
                            if (highRtt) {
                                L10n.t("diag.hero_high_rtt_title") to latencyDetail
                            } else {
                                L10n.t("diag.hero_excellent_title") to L10n.t("diag.hero_excellent_desc")
                            }
                        } else {
                            L10n.t("diag.hero_relay_title") to pathItem.plainExplanation
                        }
                    }
                    // The eighth argument is true when the link is relayed or when a local TUN or
                    // proxy is detected.
                    EvaluatedLinkDiagnosis(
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
                if (evaluation != null) applyDiagResult(result, evaluation)
                _diagReport.value = result
                _diagEvaluated.value = evaluation
                _diagIsRunning.value = false
            }
        }

        override fun onProbeResult(resultsJson: String) {
            // Parsed on the callback thread. The flag is cleared before the empty check, so an
            // empty list still releases it, and only non-empty results reach NativeListenerOnProbeResult.
            val results = DeviceProbeResult.parseList(resultsJson)
            probeRunning.set(false)
            if (results.isEmpty()) return
            viewModelScope.launch(Dispatchers.Main.immediate) {
                NativeListenerOnProbeResult(this@OpenUUViewModel, results).run()
            }
        }

        override fun onStatus(status: String) {
            // Status strings are handled on the main dispatcher, the same way as control events.
            viewModelScope.launch(Dispatchers.Main.immediate) {
                handleStatusMessage(status)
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

    private fun acquireMulticastLock() {
        runCatching {
            val wifi = appContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                ?: return
            // The lock is created once and cached, and it is not reference counted, so a single
            // release frees it however many times it was acquired.
            val lock = multicastLock ?: wifi.createMulticastLock("prineren-mdns-lock").also {
                it.setReferenceCounted(false)
                multicastLock = it
            }
            // Checking isHeld first skips acquiring a lock that is already held.
            if (!lock.isHeld) {
                lock.acquire()
            }
        }.onFailure {
            Log.w(TAG, "Failed to acquire MulticastLock", it)
        }
    }

    private fun applyNetworkPreference() {
        if (runtimeHandle != 0L) {
            // Sends a JSON object with one field, for example {"direct_only_no_relay":true} when
            // direct-only mode is on.
            OpenUUNativeBridge.nativeSetWanConfigJson(
                runtimeHandle,
                "{\"direct_only_no_relay\":${_directOnlyNoRelay.value}}",
            )
        }
    }

    private fun awaitRemoteWindow(target: RemoteWindowTarget, title: String?, pinId: String? = null) {
        // Clearing the earlier selection first keeps an old timeout from firing against this new
        // target.
        clearPendingWindowSelection()
        resetRemoteWindowState()
        pendingWindowTarget = target
        _pendingRemoteTitle.value = title
        _activeSplitFocus.value = PrineRenSplitFocus.RIGHT_CHAT
        _pendingRemotePinId.value = pinId
        _activeAdaptState.value = PrineRenAdaptState(
            pinId,
            target.bundleId,
            useVirtualDisplay = target.windowId != 2147483392 && _virtualDisplayEnabled.value,
        )
        _inRemoteWorkspace.value = true
        // 10 秒内远程窗口仍未出现时提示不可用
        pendingWindowTimeout = viewModelScope.launch {
            delay(10_000)
            showRemoteWindowUnavailable()
        }
    }

    private fun beginConnection(entry: DeviceBookEntry, source: String, usedTimeoutRetry: Boolean = false) {
        // Returns quietly while already connecting or connected, so a repeated request does
        // nothing.
        if (_connectionPhase.value.isConnecting || _connectionPhase.value.isConnected) return
        this.usedTimeoutRetry = usedTimeoutRetry
        _connectionSource.value = source
        pendingConnection = entry
        _showsPairingPinPrompt.value = false
        // Both flags are set before validation, so even an attempt that fails clears the
        // manual-disconnect flag.
        userManuallyDisconnected = false
        didTriggerAutoReconnect = true
        // The first matching case wins; for example, a TAILSCALE entry with a blank address yields
        // connection.tailscale_enter, and refreshTailscaleState is never called for it.
        val errorKey = when {
            runtimeHandle == 0L -> "pair.connection_failed"
            entry.connectionMode == ConnectionMode.TAILSCALE && entry.tailscaleAddress.isBlank() ->
                "connection.tailscale_enter"
            entry.connectionMode == ConnectionMode.TAILSCALE && !refreshTailscaleState() ->
                "connection.tailscale_enable_phone"
            entry.connectionMode == ConnectionMode.PRINEREN && !entry.prineRenAvailable ->
                "connection.prineren_enable_computer"
            entry.connectionTarget.isBlank() -> "lobby.otp_placeholder"
            else -> null
        }
        if (errorKey != null) {
            _connectionPhase.value = ConnectionPhase.Error(L10n.t(errorKey))
            return
        }
        lastConnectTarget = entry.connectionTarget
        lastConnectPin = entry.savedPin
        _connectionPhase.value = ConnectionPhase.Connecting
        connectionDebugLog.recordMessage(
            "开始连接 mode=${entry.connectionMode.wireName} passwordProvided=${entry.savedPin.isNotEmpty()}" +
                " directOnly=${_directOnlyNoRelay.value} ${connectionDebugLog.describeActiveNetwork()}",
        )
        // 扫码发起的局域网配对使用条目自带的连接参数
        val options = if (source == "scan" && entry.isLanPairing) {
            entry.connectionOptions().toString()
        } else {
            connectionOptions(entry)
        }
        val rc = OpenUUNativeBridge.nativeConnectInMode(
            runtimeHandle,
            entry.connectionTarget,
            entry.port,
            entry.savedPin,
            options,
        )
        // A nonzero return code means the native side refused the request, so the phase moves
        // straight to Error.
        if (rc != 0) {
            connectionDebugLog.recordMessage("传输组件未接受连接请求 rc=$rc")
            _connectionPhase.value = ConnectionPhase.Error(L10n.t("pair.connection_failed"))
        }
    }

    private fun beginVideoStartup(windowId: Int, stage: String = "ws.video_waiting") {
        // Cancelling the earlier jobs stops them from requesting keyframes for a window that is no
        // longer shown.
        startupRetry?.cancel()
        layoutWait?.cancel()
        synchronized(videoRouteLock) {
            decoderGeneration = mainVideoDecoder.resetStream()
            activeWindowIdAtomic = windowId
            _videoStage.value = stage
            _videoTelemetry.value = VideoTelemetry()
        }
        // Window 0 or a failed stage schedules no retries.
        if (windowId != 0 && stage != "ws.video_failed") {
            // 画面未就绪时分几次等待后重新请求关键帧
            startupRetry = viewModelScope.launch {
                // Timeline: at 650 ms a keyframe is requested only while waiting or in transit,
                // then again at 2000 ms and 5000 ms unless the stage is recovering; the loop stops
                // early when the stream is ready or the window changes.
                delay(650)
                if (activeWindowIdAtomic == windowId &&
                    _videoStage.value in listOf("ws.video_waiting", "ws.video_in_transit")
                ) {
                    requestKeyframeForWindow(windowId)
                }
                for (delayMs in listOf(1_350L, 3_000L)) {
                    delay(delayMs)
                    if (activeWindowIdAtomic != windowId || _videoStage.value == "ws.video_ready") return@launch
                    if (_videoStage.value != "ws.video_recovering") {
                        requestKeyframeForWindow(windowId)
                    }
                }
            }
        }
    }

    internal fun canRetryLocalPairing(entry: DeviceBookEntry): Boolean {
        // Requires a LAN pairing entry with a known remote device id while Wi-Fi or Ethernet is
        // active.
        if (!entry.isLanPairing || entry.remoteDeviceId.isBlank() || !isWifiOrEthernetActive()) return false
        val trusted = _identitySnapshot.value.trustedPeers.any {
            // The peer counts as trusted only when its stored certificate fingerprint is exactly
            // 64 characters long.
            it.deviceId == entry.remoteDeviceId && it.certFingerprint.length == 64
        }
        if (!trusted) return false
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = manager.activeNetwork ?: return false
        // 仅当手机当前网络与对端处于同一子网时才可重试局域网配对
        val addresses = manager.getLinkProperties(network)?.linkAddresses ?: return false
        // Passes the raw address bytes and prefix length of each link address to
        // entry.onLocalSubnet; one match is enough.
        return addresses.any { entry.onLocalSubnet(it.address.address, it.prefixLength) }
    }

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

    fun readEnrollmentPref(model: OpenUUViewModel, key: String): String? {
        return model.prefs.getString(key, null)
    }

    /**
     * apply() writes in the background. A null value removes the key rather than storing an empty
     * string.
     */
    fun writeEnrollmentPref(model: OpenUUViewModel, key: String, value: String?) {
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
            firstPictureBody(generation, windowId)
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

    internal fun handleControlEvent(event: ControlEvent) {
        when (event) {
            is ControlEvent.ListAppsResp -> {
                _remoteApps.value = RemoteAppSummary.grouped(event.apps)
                decodeIconsFromApps(event.apps)
                // Copied into locals so the null checks below smart-cast these mutable properties.
                val lostWindowId = this.lostWindowId
                val pendingWindowTarget = this.pendingWindowTarget
                if (lostWindowId != null && pendingWindowTarget != null && !k_2.A0(pendingWindowTarget.bundleId)) {
                    // Recovery only runs when the app list brings both a lost window and a pending
                    // target together.
                    val summary = _remoteApps.value.firstOrNull { r.e0(it.bundleId, pendingWindowTarget.bundleId) }
                    // The app that owned the lost window is gone or has no windows left
                    if (summary == null || summary.windows.isEmpty()) {
                        _selectedPinId.value = null
                        exitRemoteToMonitor()
                        return
                    }
                    // The lost window no longer exists, so reopen the app instead
                    if (summary.windows.none { it.windowId == lostWindowId }) {
                        openHostApp(summary)
                        return
                    }
                }
                selectPendingRemoteWindow()
            }

            is ControlEvent.WindowTopology -> {
                // Topology updates are ignored outside the remote workspace.
                if (!_inRemoteWorkspace.value) return
                val activeWindowIdAtomic = this.activeWindowIdAtomic
                // Looked up before _windowTopology is replaced, so the old entry is still
                // available if the active window is gone from the new list.
                val activeItem = _windowTopology.value.firstOrNull { it.windowId == activeWindowIdAtomic }
                // Small child windows without an icon are treated as popovers
                val windows = event.windows.map { item ->
                    if (item.kind == 1 && item.parentWindowId != 0 && k_2.A0(item.iconPngB64) &&
                        (item.width < 200f || item.height < 200f)
                    ) {
                        // For example, a kind 1 child window of 150 by 400 that meets the icon
                        // check becomes kind 2 because 150 is below 200, while a 300 by 300 window
                        // stays kind 1.
                        item.copy(kind = 2, iconPngB64 = "")
                    } else {
                        item
                    }
                }
                popoverWindowIds.clear()
                for (item in windows.filter { it.kind == 2 }) {
                    popoverWindowIds.add(item.windowId)
                }
                _windowTopology.value = windows
                val normalWindows = windows.filter { it.kind != 2 }
                // Release decoders of popovers that are no longer in the topology
                val alive = popoverWindowIds.toSet()
                // Iterates over a copy of the keys so entries can be removed during the loop.
                synchronized(videoRouteLock) {
                    for (id in popoverDecoders.keys.toList()) {
                        if (id !in alive) {
                            popoverDecoders.remove(id)?.release()
                            _popoverReadyIds.value = _popoverReadyIds.value - id
                        }
                    }
                }
                // A pending target takes priority over the navigator, so the transition is not
                // evaluated at all.
                if (pendingWindowTarget != null) {
                    selectPendingRemoteWindow()
                    return
                }
                val transition = MultiWindowNavigator.evaluateTopologyUpdate(
                    normalWindows,
                    activeWindowIdAtomic,
                    knownNormalWindowIds,
                    previousWindowId,
                    _newWindowBanner.value,
                    activeItem,
                )
                // A known id missing from the new set means a window closed; for example, known
                // {3, 5} against new {3} triggers a library refresh.
                if (!transition.knownNormalWindowIds.containsAll(knownNormalWindowIds)) {
                    requestHostAppLibrary(false)
                }
                knownNormalWindowIds = transition.knownNormalWindowIds
                previousWindowId = transition.nextPreviousWindowId
                _newWindowBanner.value = transition.followBanner
                if (transition.nextActiveWindowId != activeWindowIdAtomic) {
                    // The active window disappeared: wait for it to come back
                    if (transition.nextActiveWindowId == 0) {
                        // The bundle id falls back to an empty string when the vanished window had
                        // no earlier topology entry.
                        awaitRemoteWindow(
                            RemoteWindowTarget(activeItem?.bundleId ?: "", activeWindowIdAtomic),
                            activeItem?.getDisplayTitle(),
                        )
                        // Recorded after awaitRemoteWindow so that the next ListAppsResp can check
                        // whether this id still exists.
                        lostWindowId = activeWindowIdAtomic
                        requestHostAppLibrary(false)
                        return
                    }
                    setRemoteFocus(transition.nextActiveWindowId)
                    // A keyframe is requested so that the newly focused window's stream can start
                    // decoding.
                    requestKeyframeForWindow(transition.nextActiveWindowId)
                }
            }

            is ControlEvent.LinkQuality -> {
                _linkQuality.value = event
                // Only the AUTO preset reacts to link changes; fixed presets are left as they are.
                if (_streamQualityPreset.value == StreamQualityPreset.AUTO) sendCurrentStreamQuality()
            }

            is ControlEvent.Cursor -> {
                _cursorKind.value = event.kind
            }

            is ControlEvent.ClipboardSync -> {
                // The hash check skips content whose hash equals the last one recorded here, so
                // the same clip is not written twice in a row.
                if (event.clipKind == 1 && event.text.isNotEmpty() && event.contentHash != lastSentClipHash) {
                    lastSentClipHash = event.contentHash
                    // The safe cast yields null if the service is unavailable, and the clipboard
                    // write is then skipped.
                    val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(ClipData.newPlainText("Tally", event.text))
                }
            }

            is ControlEvent.Notification -> {
                showRemoteBanner(RemoteNotificationBanner(
                    appBundleId = event.appBundleId,
                    title = event.title, subtitle = event.subtitle, body = event.body,
                ))
            }

            is ControlEvent.PrineRenExt -> {
                handlePrineRenExtension(event.kind, event.payloadJson)
            }

            else -> {}
        }
    }

    /**
     * Unknown subtypes fall through the when and are ignored. In most branches a payload that
     * fails to decode returns before any state changes; watch_candidates is the exception, because
     * it still ends loading.
     */
    private fun handlePrineRenExtension(subType: String, data: String) {
        when (subType) {
            "watch_pins_snapshot" -> {
                // A malformed snapshot is ignored entirely, and the previous pins, rules and flags
                // stay in place.
                val payload = runCatching { extJson.decodeFromString(PrineRenWatchSnapshotPayload.serializer(), data) }.getOrNull() ?: return
                val watchableWindowPins = filterAppWindowPins(payload.pins)
                // When control is lost, any remote drag is released first. When control is lost or
                // the host screen is locked, the studio is cleared with updateStudio(null). Both
                // steps run before the new flags are published.
                if (!payload.allowControl) {
                    releaseRemoteDrag()
                }
                if (!payload.allowControl || payload.hostScreenLocked) {
                    updateStudio(null)
                }
                _allowControl.value = payload.allowControl
                _follows.value = payload.follows
                _watchedPins.value = watchableWindowPins
                val pinIds = watchableWindowPins.map { it.id }.toSet()
                // Drops thumbnails of pins that are no longer watched. Example: thumbnails for a,
                // b and c with watched pins a and c leave a and c.
                _pinThumbnails.value = _pinThumbnails.value.filterKeys { it in pinIds }
                // The in-app alert is cleared once its pin has vanished. When there is no alert,
                // the pinId is null, which is not in the set, so null is simply assigned again.
                if (_inAppWatchAlert.value?.pinId !in pinIds) _inAppWatchAlert.value = null
                _watchRules.value = payload.watchRules
                // Clears the unread count stored under the id of the last connected device.
                otherUnread.remove(prefs.getString("last_connected_device_id", "") ?: "")
                // Drafts and skills survive only for pins that still have a watch rule in this
                // payload.
                workspaceDrafts.keys.retainAll(payload.watchRules.keys)
                workspaceSkills.keys.retainAll(payload.watchRules.keys)
                _hostScreenLocked.value = payload.hostScreenLocked
                offerStudioEnrollment()
                _keepAwakeActive.value = payload.keepAwakeActive
                val selectedId = _selectedPinId.value
                // Clears the selection when the selected pin is no longer among the watched pins,
                // so the detail view never points at a missing pin.
                if (selectedId != null && watchableWindowPins.none { it.id == selectedId }) _selectedPinId.value = null
                resolveWatchNotification()
                decodeIconsFromPins(watchableWindowPins)
                
                // 待定目标尚无 Bundle 时，按待处理的 pin 补全窗口目标后再切换
                val pendingTarget = pendingWindowTarget
                // Only a pending target whose bundle id is present but blank gets completed. A
                // null bundle id makes the safe call yield null, which is not true, so the step is
                // skipped.
                if (pendingTarget != null && pendingTarget.bundleId?.isBlank() == true) {
                    val matchingPin = watchableWindowPins.find { it.id == _pendingRemotePinId.value }
                    if (matchingPin != null) {
                        // The target is rebuilt from the pending pin's bundle and its window id
                        // converted to Int, with 0 when the pin has no window id, and then
                        // selected.
                        pendingWindowTarget = RemoteWindowTarget(
                            bundleId = matchingPin.bundleID,
                            windowId = matchingPin.windowId?.toInt() ?: 0
                        )
                        selectPendingRemoteWindow()
                    }
                }
            }
            "touch_native_feedback" -> {
                val feedback = runCatching {
                    extJson.decodeFromString(PrineRenTouchFeedback.serializer(), data)
                }.getOrNull() ?: return
                // Feedback is published only while in the remote workspace with control allowed,
                // and only if appliesTo accepts the active window id.
                if (_inRemoteWorkspace.value && _allowControl.value && feedback.appliesTo(activeWindowIdAtomic)) {
                    _touchFeedback.value = feedback
                }
            }
            "capture_state" -> {
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                // A missing windowId reads as 0 through optLong and is rejected, as is any window
                // other than the active one.
                val windowId = payload.optLong("windowId").toInt()
                if (windowId == 0 || windowId != activeWindowIdAtomic) return
                when (payload.optString("state")) {
                    "streaming" -> {
                        val stage = _videoStage.value
                        // compareAndSet makes the move to in-transit happen once even under races.
                        // A keyframe is requested only when leaving recovering or failed. Example:
                        // recovering becomes in_transit and a keyframe is requested; waiting
                        // becomes in_transit with no request.
                        if (stage in listOf("ws.video_waiting", "ws.video_recovering", "ws.video_failed") &&
                            _videoStage.compareAndSet(stage, "ws.video_in_transit") &&
                            stage != "ws.video_waiting"
                        ) requestKeyframeForWindow(windowId)
                    }
                    "recovering" -> beginVideoStartup(windowId, "ws.video_recovering")
                    "failed" -> beginVideoStartup(windowId, "ws.video_failed")
                }
            }
            "watch_candidates" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenCandidatesPayload.serializer(), data)
                }.getOrNull()
                // Loading ends even if decoding fails, but the candidate list is replaced only by
                // a decoded payload whose windows are present.
                _isLoadingCandidates.value = false
                payload?.windows?.let { _candidateWindows.value = it }
            }
            "workspace_preview" -> {
                // 仅在允许控制且处于远程工作台内时消费预览
                if (!_allowControl.value || !_inRemoteWorkspace.value) return
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val requestId = payload.optString("requestId")
                val bundleId = payload.optString("bundleId")
                // A reply must match both the outstanding request id and the active bundle id,
                // compared case-insensitively. Stale or foreign previews are dropped.
                if (
                    requestId != previewRequest ||
                    !bundleId.equals(_activeAdaptState.value.bundleId, ignoreCase = true)
                ) return
                val requestedWindowId = payload.optLong("windowId").toInt()
                val requestedPid = payload.optLong("pid")
                val imageBase64 = payload.optString("imageBase64")
                // The window must belong to the matching remote app and match both the window id
                // and a positive pid. A missing pid reads as 0 and rejects the preview.
                val brief = _remoteApps.value
                    .firstOrNull { it.bundleId.equals(bundleId, ignoreCase = true) }
                    ?.windows
                    ?.firstOrNull { it.windowId == requestedWindowId && it.ownerPid == requestedPid && requestedPid > 0 }
                    ?: return
                // Only non-empty images of at most 60,000 Base64 characters are stored. A new
                // image for the same brief replaces the old one.
                if (imageBase64.length in 1..60_000) _windowPreviews.value = _windowPreviews.value + (brief to imageBase64)
            }
            "session_target_unavailable" -> {
                if (!_inRemoteWorkspace.value) return
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val windowId = payload.optLong("windowId").toInt()
                val pinId = payload.optString("pinId", "").takeIf { it.isNotBlank() }
                val bundleId = payload.optString("bundleId", "").takeIf { it.isNotBlank() }
                val target = pendingWindowTarget
                // Matching uses the first field present: the pin id against the pending pin;
                // otherwise the window id against the pending target's window, or the active
                // window if there is no target; otherwise the bundle id against the pending
                // target. A message with none of these matches nothing.
                val matchesCurrentSession = when {
                    pinId != null -> pinId == _pendingRemotePinId.value
                    windowId != 0 -> windowId == (target?.windowId ?: activeWindowIdAtomic)
                    bundleId != null -> bundleId.equals(target?.bundleId, ignoreCase = true)
                    else -> false
                }
                if (!matchesCurrentSession) return
                // 无待定目标且当前窗口已关闭时，改开同一应用的其他窗口，没有则退回监控
                if (target == null && windowId != 0 && payload.optBoolean("closed")) {
                    val app = _remoteApps.value.firstOrNull { it.bundleId.equals(_activeAdaptState.value.bundleId, ignoreCase = true) }
                    // The candidates are the active app's windows minus the closed one. If the app
                    // is not found, the list is empty.
                    val remainingWindows = app
                        ?.windows
                        .orEmpty()
                        .filterNot { it.windowId == windowId }
                    // Prefers the previous window if it is still open, then the first remaining
                    // window. Example: windows 5, 7 and 9 with 7 closed and previousWindowId 9
                    // picks 9.
                    val target = remainingWindows.firstOrNull { it.windowId == previousWindowId }
                        ?: remainingWindows.firstOrNull()
                    if (app != null && target != null) {
                        // The app library is requested again before the app is reopened on the
                        // chosen window.
                        requestHostAppLibrary(false)
                        openHostApp(app, target.windowId)
                    } else {
                        // With no other window, the selection is cleared and the view leaves the
                        // remote workspace for the monitor.
                        _selectedPinId.value = null
                        exitRemoteToMonitor()
                    }
                    return
                }
                // Every other matching case shows the unavailable notice. This covers a window
                // that was not closed, a pending target, and a pin or bundle match.
                showRemoteWindowUnavailable()
            }
            "adapt_state" -> {
                val state = runCatching {
                    extJson.decodeFromString(PrineRenAdaptState.serializer(), data)
                }.getOrNull() ?: return
                // The expected bundle comes from the pending target first, then from the topology
                // entry of the active window. If neither yields one, any incoming state is
                // accepted.
                val targetBundleId = pendingWindowTarget?.bundleId
                    ?: _windowTopology.value.firstOrNull { it.windowId == activeWindowIdAtomic }?.bundleId
                if (targetBundleId.isNullOrEmpty() || targetBundleId.equals(state.bundleId, ignoreCase = true)) {
                    _activeAdaptState.value = state
                    // Only a state tied to a pin and outside the full-desktop bundle updates the
                    // virtual-display flag, which is also persisted to preferences.
                    if (!state.bundleId.equals("__openuu_full_desktop__") && !state.pinId.isNullOrBlank()) {
                        _virtualDisplayEnabled.value = state.useVirtualDisplay
                        prefs.edit().putBoolean("use_virtual_display_smart_v2", state.useVirtualDisplay).apply()
                    }
                }
            }
            "watch_thumbnails" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenThumbnailsPayload.serializer(), data)
                }.getOrNull() ?: return
                // An empty batch changes nothing. Otherwise thumbnails merge into the existing
                // map, skipping pins that are not currently watched.
                if (payload.thumbnails.isEmpty()) return
                val nextThumbnails = _pinThumbnails.value.toMutableMap()
                val activePinIds = _watchedPins.value.map { it.id }.toSet()
                payload.thumbnails.forEach { thumbnail ->
                    if (thumbnail.pinId in activePinIds) nextThumbnails[thumbnail.pinId] = thumbnail
                }
                _pinThumbnails.value = nextThumbnails
            }
            "watch_pin_created" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenPinCreatedPayload.serializer(), data)
                }.getOrNull() ?: return
                // A newly created pin becomes selected on the watch tab. A fresh snapshot is
                // requested so the pin list includes it.
                _selectedPinId.value = payload.pinId
                _detailTab.value = PrineRenDetailTab.WATCH
                requestPrineRenSnapshot()
            }
            "watch_alert_push" -> {
                val pushData = runCatching {
                    extJson.decodeFromString(RemoteWatchAlertPush.serializer(), data)
                }.getOrNull() ?: return
                // The alert is published in-app before any notification work, so it appears even
                // without notification permission.
                _inAppWatchAlert.value = pushData

                val currentCtx = appContext
                val devId = prefs.getString("last_connected_device_id", "") ?: ""
                val nm = currentCtx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

                // The channel is created only when it does not exist yet. Later alerts reuse it.
                if (nm != null && nm.getNotificationChannel("prineren_watch_alerts") == null) {
                    val ch = NotificationChannel("prineren_watch_alerts", "盯屏与 AI 提醒", NotificationManager.IMPORTANCE_HIGH)
                    ch.description = "应用异常或关键动态提醒，点击查看对应记录"
                    ch.enableVibration(true)
                    nm.createNotificationChannel(ch)
                }

                // Runtime POST_NOTIFICATIONS permission exists only from API 33. Below that,
                // posting is treated as allowed.
                val hasPermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    androidx.core.content.ContextCompat.checkSelfPermission(currentCtx, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED
                } else { true }

                if (hasPermission) {
                    // A tap opens the main activity with a view URI that carries the device, pin
                    // and alert ids. CLEAR_TOP with SINGLE_TOP reuses an existing instance instead
                    // of stacking a new one.
                    val openIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.Builder().scheme("prineren").authority("alert").appendQueryParameter("device", devId).appendQueryParameter("pin", pushData.pinId).appendQueryParameter("entry", pushData.alertId).build(), currentCtx, app.prineren.remote.MainActivity::class.java).apply { flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP }
                    // The alert id's hash serves as both the PendingIntent request code and the
                    // notification id. A repeat of the same alert therefore updates its
                    // notification instead of adding another.
                    val pIntent = android.app.PendingIntent.getActivity(currentCtx, pushData.alertId.hashCode(), openIntent, android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT)

                    // A blank summary falls back to a text that names the app.
                    val safeSummary = pushData.summary.takeIf { it.isNotBlank() } ?: "点击查看 ${pushData.appName} 的记录"
                    var bitmap: Bitmap? = null
                    // A decode exception is swallowed and leaves bitmap null, so the notification
                    // falls back to text.
                    if (!pushData.thumbnailBase64.isNullOrBlank()) {
                        runCatching {
                            val bytes = android.util.Base64.decode(pushData.thumbnailBase64, android.util.Base64.DEFAULT)
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        }
                    }

                    val nBuilder = androidx.core.app.NotificationCompat.Builder(currentCtx, "prineren_watch_alerts")
                        .setSmallIcon(app.openuu.cn.R.drawable.ic_notification_mascot)
                        .setContentTitle("${pushData.appName} · ${pushData.headline}")
                        .setContentText(safeSummary)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setCategory(androidx.core.app.NotificationCompat.CATEGORY_MESSAGE)
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)

                    // With a thumbnail, the notification expands to a big picture with the summary
                    // beneath it; otherwise it expands to the summary as big text.
                    if (bitmap != null) nBuilder.setLargeIcon(bitmap).setStyle(androidx.core.app.NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(safeSummary))
                    else nBuilder.setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(safeSummary))

                    // Posting is wrapped so that a failure here does not skip the snapshot request
                    // below.
                    runCatching { androidx.core.app.NotificationManagerCompat.from(currentCtx).notify(pushData.alertId.hashCode(), nBuilder.build()) }
                }
                // A snapshot is requested after every decoded alert, whether or not a notification
                // was posted.
                requestPrineRenSnapshot()
            }
            "workspace_follow_result" -> {
                val status = runCatching { JSONObject(data).getString("status") }.getOrNull() ?: return
                // Only these known statuses produce a toast, each under its own follow
                // localization key.
                if (status in listOf("started", "unshared", "requested", "shared", "declined", "unavailable")) {
                    showToast(L10n.t("follow.$status"))
                }
            }
            "listen_state" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenListenStatePayload.serializer(), data)
                }.getOrNull() ?: return
                // Sessions, the active listen pin and the per-pin meta are replaced together from
                // one payload, so they stay consistent.
                _listenSessions.value = payload.listenSessions
                _activeListenPinId.value = payload.activeListenPinId
                _listenMeta.value = payload.listenMeta
            }
            "privacy_state" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenPrivacyStatePayload.serializer(), data)
                }.getOrNull() ?: return
                // The curtain flag, the lock-on-exit flag and the message are replaced together
                // from the same payload.
                _privacyCurtainEnabled.value = payload.privacyEnabled
                _privacyLockOnExit.value = payload.lockOnExit
                _privacyStatusMessage.value = payload.message
            }
            "workspace_studio_state" -> {
                updateStudio(runCatching { extJson.decodeFromString(StudioState.serializer(), data) }.getOrNull() ?: return)
                offerStudioEnrollment()
            }
            "license_state" -> {
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val kind = payload.optString("kind")
                // Trial and monthly licenses show their localized name with the expiry date in the
                // default locale's date format; a missing until_ms reads as 0. Grace shows its own
                // text, and other kinds show nothing.
                when (kind) {
                    "TRIAL", "MONTHLY" -> {
                        val expiry = DateFormat.getDateInstance().format(Date(payload.optLong("until_ms")))
                        showToast("${L10n.t("license.${kind.lowercase()}")} · $expiry")
                    }
                    "GRACE" -> showToast(L10n.t("license.grace"))
                }
            }
        }
    }

    /**
     * When already connected to device code "A" and the link targets "B", the alert id is parked
     * and the app switches to "B" if "B" is in the book; if "B" is missing, the method returns and
     * nothing changes. A blank target or a matching code opens the pin straight away.
     */
    private fun handleRemoteOrAlertDeepLink(alertId: String, target: String) {
        pendingWatchTarget = null
        if (_connectionPhase.value.isConnected) {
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
        // passed through redactSecrets with the last target and PIN.
        if (_connectionPhase.value.isConnecting || msg.startsWith("disconnected")) connectionDebugLog.recordMessage(redactSecrets(msg, lastConnectTarget, lastConnectPin))
        when {
            msg.startsWith("connected to host:") -> {
                // A late "connected" that arrives after the attempt stopped being Connecting is
                // ignored.
                if (!_connectionPhase.value.isConnecting) return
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
                if (!_connectionPhase.value.isConnecting) return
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
                val wasConnecting = _connectionPhase.value.isConnecting
                val wasConnected = _connectionPhase.value.isConnected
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

    @JvmName("storeVideoTelemetry")
    internal fun storeVideoTelemetry(telemetry: VideoTelemetry) {
        _videoTelemetry.value = telemetry
    }

    fun requestKeyframeOnActiveWindow() {
        requestKeyframeForWindow(_activeWindowId.value)
    }

    fun startActiveWindowDecoder(generation: Long) {
        // The window id is read when this method is called, not when the launched block runs.
        // Main.immediate runs the block at once if the caller is already on the main thread.
        val windowId = activeWindowIdAtomic
        viewModelScope.launch(Dispatchers.Main.immediate) {
            retryHevcFallback(windowId, generation)
        }
    }

    fun startGenerationDecoder(generation: Long) {
        // Plain Main always posts the update, so it runs after the current main-thread work
        // finishes.
        viewModelScope.launch(Dispatchers.Main) {
            refreshFirstPicture(generation)
        }
    }

    private fun offerStudioEnrollment() {
        val studio = _studio.value ?: return
        // An enrollment request is considered only while connected, with control allowed and the
        // host screen unlocked. The final decision also depends on the studio state and the last
        // device id.
        val isEligible = _connectionPhase.value.isConnected &&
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
            .sortedWith(PublishMergedPeersThenByComparator(PublishMergedPeersComparator()))
        _discoveredPeers.value = merged
    }

    private fun refreshIdentityAndBook() {
        // Does nothing without a runtime. Otherwise the book is rebuilt from the runtime's trusted
        // peers and every saved device is probed.
        if (runtimeHandle == 0L) return
        val json = OpenUUNativeBridge.nativeGetIdentityJson(runtimeHandle)
        val snapshot = IdentitySnapshot.parse(json.orEmpty())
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
            val listener = ClipboardManager.OnPrimaryClipChangedListener { onClipboardChanged(clipboard) }
            clipboard.addPrimaryClipChangedListener(listener)
            clipboardListener = listener
            clipboardListenerRegistered = true
        }
    }

    internal fun sendCurrentStreamQuality() {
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

    private fun registerNetworkObserver() {
        val cm = appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val cb = NetworkObserverCallback(this)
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
            if (phase.isConnected) {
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
    internal fun requestKeyframeForWindow(windowId: Int) {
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
        synchronized(videoRouteLock) {
            popoverWindowIds.clear()
            _windowTopology.value = emptyList()
            // Each decoder is released before the map is emptied, so no surface is left open.
            popoverDecoders.values.forEach { it.release() }
            popoverDecoders.clear()
        }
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
        if (!_connectionPhase.value.isConnected) return // wait for connection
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
        openPinDetail(pending.pinId, entryId = targetTimelineItem.id)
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
        if (_connectionPhase.value.isConnected && runtimeHandle != 0L) {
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
        if (rh == 0L || !_connectionPhase.value.isConnected) return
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

    private fun showRemoteBanner(banner: RemoteNotificationBanner) {
        _remoteBanner.value = banner
        bannerClearJob?.cancel()
        // Cancelling the old job first means only the newest banner's timer is live.
        bannerClearJob = viewModelScope.launch {
            delay(4_200)
            // The id check stops a stale timer from hiding a newer banner: A shown at 0s and B at
            // 2s leaves B visible until 6.2s.
            if (_remoteBanner.value?.id == banner.id) {
                _remoteBanner.value = null
            }
        }
    }

    private fun showRemoteWindowUnavailable() {
        exitRemoteToMonitor()
        showToast(L10n.t("remote.window_unavailable"))
    }

    private fun startNsdDiscoveryIfNeeded() {
        // A non-null listener means discovery is already registered, so a second call does not
        // register twice.
        if (nsdDiscoveryListener != null) return
        runCatching {
            // runCatching is inline, so this return leaves the whole method when no NsdManager is
            // available, without setting a listener.
            val manager = nsdManager ?: (appContext.getSystemService(Context.NSD_SERVICE) as? NsdManager)
                ?: return
            nsdManager = manager
            val listener = NsdDiscoveryListener(this, manager)
            // The listener is stored before discoverServices so that onFailure can reset it if
            // registration throws.
            nsdDiscoveryListener = listener
            manager.discoverServices("_openuu._udp.", NsdManager.PROTOCOL_DNS_SD, listener)
        }.onFailure {
            nsdDiscoveryListener = null
            Log.w("PrineRenVM", "NSD discovery init failed", it)
        }
    }

    private fun startSavedDeviceMonitor() {
        // The monitor needs a runtime and a visible app, and only one loop may run at a time.
        if (runtimeHandle == 0L || !appIsVisible || savedDeviceMonitorJob != null) return
        // One refresh happens at once, then the loop repeats every 10 seconds until the job is
        // cancelled.
        refreshDiscoveryAndProbes()
        savedDeviceMonitorJob = viewModelScope.launch {
            while (isActive) {
                delay(10_000)
                refreshTailscaleState()
                // Saved devices are probed only while the connection phase is Idle.
                if (_connectionPhase.value is ConnectionPhase.Idle) {
                    probeSavedDevices()
                }
            }
        }
    }

    private fun stopNsdDiscovery() {
        val manager = nsdManager ?: return
        val listener = nsdDiscoveryListener ?: return
        // The listener is cleared before stopping, so a later start can register again even if
        // stopServiceDiscovery throws.
        nsdDiscoveryListener = null
        runCatching {
            manager.stopServiceDiscovery(listener)
        }
    }

    private fun storeSuccessfulConnection(deviceId: String) {
        val pending = pendingConnection ?: return
        val peerDetails = IdentitySnapshot.parse(
            OpenUUNativeBridge.nativeGetIdentityJson(runtimeHandle).orEmpty()
        )
        // The trusted peer is the one whose deviceId matches the native runtime's last connected
        // peer.
        val trustedPeer = peerDetails.trustedPeers.firstOrNull {
            it.deviceId == peerDetails.lastConnectedPeer
        }
        // Blank native values fall back to the pending entry's remoteDeviceId and deviceCode.
        val updated = pending.copy(
            remoteDeviceId = peerDetails.lastConnectedPeer.ifBlank { pending.remoteDeviceId },
            deviceCode = trustedPeer?.deviceCode.orEmpty().ifBlank { pending.deviceCode },
            lastConnectedMs = System.currentTimeMillis()
        )
        pendingConnection = updated
        _deviceBook.value = deviceBookRepo.upsert(updated)
        // The remembered id is looked up by remoteDeviceId first, then by connection target, and
        // an empty string is stored when neither matches.
        val remembered = _deviceBook.value.firstOrNull {
            it.remoteDeviceId.isNotBlank() && it.remoteDeviceId == updated.remoteDeviceId
        } ?: _deviceBook.value.firstOrNull {
            it.connectionTarget == updated.connectionTarget
        }
        prefs.edit().putString("last_connected_device_id", remembered?.id.orEmpty()).apply()
        // Only PRINEREN mode persists the target and PIN, both to the flows and to preferences.
        if (pending.connectionMode == ConnectionMode.PRINEREN) {
            _savedTargetInput.value = DeviceBookRepository.formatTargetInput(pending.target)
            _savedPinInput.value = pending.savedPin
            prefs.edit()
                .putString("last_target", _savedTargetInput.value)
                .putString("last_pin", pending.savedPin)
                .apply()
        }
        // The scanned pairing is cleared once the entry is in the device book.
        _scannedPairing.value = null
    }

    private fun updateIsBusy(): Boolean {
        val state = _updateUiState.value
        // An update counts as busy only during the download, install and verify phases.
        return state is UpdateState.Downloading ||
            state is UpdateState.Installing ||
            state is UpdateState.Verifying
    }

    private fun updateStudio(state: StudioState?) {
        val previous = _studio.value
        // Opening or closing the studio drops all drafts and clears the target.
        if (state == null || previous == null) {
            studioTarget = null
            studioDrafts.clear()
        } else if (state.nonce != previous.nonce) {
            studioSerial = 0L
            studioDrafts.values.forEach {
                it.pending = ""
                it.serial = 0L
                it.failed = false
            }
        } else {
            studioDrafts.values.forEach { it.update(state) }
        }
        _studio.value = state
    }

    /**
     * An id of 0 exits to the monitor, and unknown or already active windows are ignored.
     */
    fun activateWindow(windowId: Int) {
        if (windowId == 0) {
            exitRemoteToMonitor()
            return
        }
        if (windowId == activeWindowIdAtomic) return
        // Activation is refused outside the remote workspace or while a window target is pending.
        if (!_inRemoteWorkspace.value || pendingWindowTarget != null) return
        if (_windowTopology.value.none { it.windowId == windowId }) return
        setRemoteFocus(windowId)
        // The new-window banner stays only if it refers to the window just activated.
        if (_newWindowBanner.value?.windowId != windowId) _newWindowBanner.value = null
        dragTargetWindowId = 0
        dragTargetRelX = 0f
        dragTargetRelY = 0f
        // A keyframe is requested for the newly focused window.
        requestKeyframeForWindow(windowId)
    }

    fun askListenQuestion(pinId: String, question: String) {
        val text = question.trim()
        // Whitespace-only questions are dropped before anything is sent.
        if (text.isEmpty()) return
        sendPrineRenExt("listen_ask", JSONObject().apply {
            put("pinId", pinId)
            put("question", text)
        }.toString())
    }

    fun askWatchAgent(pinId: String, question: String, setAsGoal: Boolean, attachFrame: Boolean) {
        val text = question.trim()
        // Besides a non-blank question, the watch agent request requires control permission.
        if (text.isEmpty() || !_allowControl.value) return
        sendPrineRenExt("watch_agent_ask", JSONObject().apply {
            put("pinId", pinId)
            put("question", text)
            put("setAsGoal", setAsGoal)
            put("attachFrame", attachFrame)
        }.toString())
    }

    fun attachVideoSurface(surface: Surface) {
        mainVideoDecoder.attachSurface(surface)
    }

    fun cancelLinkDiagnosis() {
        diagnosticTarget = ""
        diagnosticPin = ""
        // The native cancel runs only with a live runtime, but the local diagnosis state is reset
        // either way.
        if (runtimeHandle != 0L) OpenUUNativeBridge.nativeCancelDiagnosis(runtimeHandle)
        _diagIsRunning.value = false
        _diagProgressText.value = ""
    }

    fun changeConnectionMode(entry: DeviceBookEntry, mode: ConnectionMode, tailscale: String? = null) {
        // Setting this flag to true keeps an automatic reconnect from starting after a manual mode
        // change.
        didTriggerAutoReconnect = true
        val updated = entry.copy(
            connectionMode = mode,
            tailscaleAddress = tailscale?.trim() ?: entry.tailscaleAddress
        )
        if (_scannedPairing.value?.id == entry.id) {
            _scannedPairing.value = updated
        } else {
            // For saved entries the stale probe result is removed and a fresh probe is started.
            _deviceBook.value = deviceBookRepo.upsert(updated)
            _probeResults.value = _probeResults.value - entry.id
            probeSavedDevices()
        }
        // A previous error is cleared so the UI returns to Idle for the new mode.
        if (_connectionPhase.value is ConnectionPhase.Error) _connectionPhase.value = ConnectionPhase.Idle
    }

    /**
     * Does nothing while updateIsBusy() reports true. Startup checks leave out beta releases,
     * while manual checks include them.
     */
    fun checkForUpdates(startup: Boolean = false) {
        if (updateIsBusy()) return
        _updateUiState.value = UpdateState.Checking
        // The channel is read before launching, so a channel change during the check does not
        // affect this request.
        val channel = _updateChannel.value
        updateCheckJob = viewModelScope.launch {
            UpdateInstaller.checkForUpdate(appContext, channel, !startup).onSuccess { update ->
                pendingUpdate = update
                // An update carrying a required reason blocks the app until installed.
                val required = update.takeIf { it?.minimumVersion != null }
                _requiredUpdate.value = required
                if (required != null) {
                    // The required update is written with commit(), which writes synchronously;
                    // clearing it below uses the asynchronous apply().
                    prefs.edit().putString(KEY_REQUIRED_UPDATE, UpdateInstaller.json.encodeToString(UpdateReleaseInfo.serializer(), required)).commit()
                    // Disconnects only when the app goes from usable to blocked, so later checks
                    // that report the same required update do not disconnect again.
                    val wasUsable = _canUseApp.value
                    _canUseApp.value = false
                    if (wasUsable) {
                        disconnect()
                    }
                } else {
                    prefs.edit().remove(KEY_REQUIRED_UPDATE).apply()
                }
                if (startup) {
                    // Only a startup check sets the launch prompt, and only for an optional
                    // update; a required update leaves it null.
                    _launchUpdate.value = update.takeIf { it != null && required == null }
                }
                _updateUiState.value = update?.let { UpdateAvailable(it) }
                    ?: UpToDate(UpdateInstaller.minimumVersion())
            }.onFailure {
                // On failure, falls back to the required update recorded by an earlier successful
                // check, if there is one.
                pendingUpdate = _requiredUpdate.value
                // A failed startup check with nothing required stays Idle and shows no error; a
                // manual check, or one with a pending required update, shows Failed.
                _updateUiState.value = if (startup && pendingUpdate == null) {
                    UpdateState.Idle
                } else {
                    UpdateFailed(L10n.t("update.check_unavailable"))
                }
            }
            if (startup) {
                startupCheckComplete = true
            }
            // Runs after both success and failure, and only after startupCheckComplete has been
            // set for startup checks.
            continueLaunchIfAllowed()
        }
    }

    /**
     * Runs the endpoint check on the IO dispatcher and returns its status code; settings that did
     * not parse give -3, the code the callers show as invalid.
     */
    internal suspend fun checkNetworkOperations(settings: NetworkOperationsSettings?): Int =
        withContext(Dispatchers.IO) {
            if (settings == null) -3 else checkNetworkOperationsNative(settings)
        }

    fun connectSmart(target: String, pin: String, mode: ConnectionMode = ConnectionMode.PRINEREN) {
        val cleanTarget = DeviceBookRepository.sanitizeTargetForUse(target)
        val code = DeviceBookRepository.extractNineDigitCode(cleanTarget)
        // In PRINEREN mode a saved entry matches on the cleaned target or, when a code was found,
        // on its device code; other modes match only on tailscaleAddress.
        val saved = _deviceBook.value.firstOrNull { entry ->
            when (mode) {
                ConnectionMode.PRINEREN -> entry.target == cleanTarget || (code.isNotBlank() && entry.deviceCode == code)
                else -> entry.tailscaleAddress == cleanTarget
            }
        }
        val base = saved ?: DeviceBookEntry(
            id = "",
            alias = cleanTarget,
            target = cleanTarget,
            deviceCode = code,
        )
        // A blank pin falls back to the saved one: with pin "  " and savedPin "1234" the entry
        // uses "1234".
        val resolvedPin = pin.trim().ifBlank { base.savedPin }
        val entry = base.copy(
            savedPin = resolvedPin,
            connectionMode = mode,
            prineRenAvailable = if (saved == null) {
                // A new entry is marked as PrineRen-capable only when it is connected in PRINEREN
                // mode; a saved entry keeps its existing flag.
                mode == ConnectionMode.PRINEREN
            } else {
                base.prineRenAvailable
            },
            tailscaleAddress = if (mode == ConnectionMode.TAILSCALE) cleanTarget else base.tailscaleAddress,
            lanAddress = base.lanAddress,
        )
        beginConnection(entry, source = "manual")
    }

    fun connectToDeviceBookEntry(entry: DeviceBookEntry) {
        val source = when {
            // Tagged as "scan" when the entry is the last scanned pairing; otherwise the source is
            // the entry id.
            _scannedPairing.value?.id == entry.id -> "scan"
            else -> entry.id
        }
        beginConnection(entry, source = source)
    }

    fun connectToDiscoveredPeer(peer: DiscoveredPeer, pin: String) {
        // Uses the first address that does not look like a Tailscale address as the LAN address,
        // or empty if there is none.
        val lanAddress = peer.addresses.firstOrNull { !looksLikeTailscaleAddress(it) }.orEmpty()
        val deviceCode = peer.deviceCode
        // Only a nine-character code is used as the target. A code such as "12345" falls through
        // to the LAN address, then to endpointId.
        val discoveredCode = deviceCode.takeIf { it.length == 9 }.orEmpty()
        // Matches on device id, or on device code for saved entries that have no id. A match
        // reconnects to the saved entry and ignores the pin argument.
        val existing = _deviceBook.value.firstOrNull { saved ->
            saved.remoteDeviceId == peer.deviceId ||
                (saved.remoteDeviceId.isBlank() && deviceCode.isNotBlank() && saved.deviceCode == deviceCode)
        }
        if (existing != null) {
            connectToDeviceBookEntry(existing)
            return
        }
        val entry = DeviceBookEntry(
            id = "",
            alias = peer.deviceName,
            target = discoveredCode.ifBlank { lanAddress.ifBlank { peer.endpointId } },
            port = peer.port,
            savedPin = pin,
            remoteDeviceId = peer.deviceId,
            deviceCode = deviceCode,
            lanAddress = lanAddress,
        )
        beginConnection(entry, source = "nearby:${peer.deviceId}")
    }

    fun connectWithScannedQr(rawQrText: String, autoConnect: Boolean = true) {
        // Ignored while a connection is in progress or already established.
        if (_connectionPhase.value.isConnected || _connectionPhase.value.isConnecting) return
        didTriggerAutoReconnect = true
        val payload = PrineRenPairUri.parse(rawQrText)
        if (payload == null) {
            if (rawQrText.trim().startsWith("openuu://")) {
                connectSmart(rawQrText, "")
            } else {
                connectionDebugLog.recordMessage("扫码内容无法识别")
                showToast(L10n.t("pair.scan_prompt"))
            }
            return
        }
        val code = DeviceBookRepository.extractNineDigitCode(payload.code)
        // The Tailscale address comes from the ts field, or failing that from lan when that looks
        // like a Tailscale address.
        val tailscaleAddress = payload.ts.ifBlank { payload.lan.takeIf { looksLikeTailscaleAddress(it) }.orEmpty() }
        val hasPrineRenTarget = payload.prineRenTarget.isNotBlank()
        // At least one route, a PrineRen target or a Tailscale address, is needed to pair.
        if (!hasPrineRenTarget && tailscaleAddress.isBlank()) {
            showToast(L10n.t("pair.scan_prompt"))
            return
        }
        val existing = _deviceBook.value.firstOrNull { saved ->
            val deviceMatch = payload.deviceId.isNotBlank() && saved.remoteDeviceId == payload.deviceId
            // Code and address matches only count when one side has no device id.
            val deviceIdMissing = payload.deviceId.isBlank() || saved.remoteDeviceId.isBlank()
            val codeMatch = deviceIdMissing && code.isNotBlank() && saved.deviceCode == code
            val legacyTailscaleMatch = deviceIdMissing && code.isBlank() && tailscaleAddress.isNotBlank() && saved.tailscaleAddress == tailscaleAddress && payload.port == saved.port
            deviceMatch || codeMatch || legacyTailscaleMatch
        }
        // A payload whose PrineRen target is just its LAN address, with no code and no Tailscale
        // address, is legacy; its device code is then cleared.
        val legacyTailscale = hasPrineRenTarget && payload.prineRenTarget == payload.lan && code.isBlank() && tailscaleAddress.isBlank()
        // With no PrineRen target, the mode is TAILSCALE. With both routes, the saved mode is kept,
        // defaulting to PRINEREN; with only a PrineRen target, the mode is PRINEREN.
        val mode = when {
            !hasPrineRenTarget -> ConnectionMode.TAILSCALE
            tailscaleAddress.isNotBlank() -> existing?.connectionMode ?: ConnectionMode.PRINEREN
            else -> ConnectionMode.PRINEREN
        }
        val base = existing ?: DeviceBookEntry(
            id = "",
            alias = payload.name.ifBlank { L10n.t("pair.computer") },
            target = payload.prineRenTarget.ifBlank { code },
        )
        // Fields from the payload win, and blank payload fields fall back to the saved entry. The
        // LAN address is kept only when a PrineRen target exists and the address is not a Tailscale
        // one.
        val entry = base.copy(
            target = payload.prineRenTarget.ifBlank { code.ifBlank { existing?.target.orEmpty() } },
            port = payload.port,
            savedPin = payload.pin.ifBlank { existing?.savedPin.orEmpty() },
            remoteDeviceId = payload.deviceId.ifBlank { existing?.remoteDeviceId.orEmpty() },
            deviceCode = when {
                legacyTailscale -> ""
                code.isNotBlank() -> code
                else -> existing?.deviceCode.orEmpty()
            },
            connectionMode = mode,
            prineRenAvailable = hasPrineRenTarget,
            tailscaleAddress = tailscaleAddress,
            lanAddress = payload.lan.takeIf { hasPrineRenTarget && !looksLikeTailscaleAddress(it) }.orEmpty(),
            certFingerprint = payload.certFingerprint.ifBlank { existing?.certFingerprint.orEmpty() },
        )
        // The scanned entry is published even when there is no auto-connect, so the pairing can
        // still be started from it later.
        _connectionPhase.value = ConnectionPhase.Idle
        _connectionSource.value = "scan"
        _scannedPairing.value = entry

        val trustedPeer = _identitySnapshot.value.trustedPeers.firstOrNull {
            it.deviceId == payload.deviceId
        }
        // Auto-connects only when the caller asked for it and the payload passes
        // canReconnectFromScanner, given the saved remote id and the trusted peer's certificate
        // fingerprint.
        if (
            autoConnect &&
            payload.canReconnectFromScanner(
                existing?.remoteDeviceId ?: return,
                trustedPeer?.certFingerprint ?: return,
            )
        ) {
            beginConnection(entry, source = "scan")
        }
    }

    fun createSingleWindowPin(windowId: Long) {
        val json = JSONObject()
        json.put("windowId", windowId)
        // Asks the remote side, through a PrineRen extension message, to pin this window.
        sendPrineRenExt("watch_pin_window", json.toString())
    }

    fun clearTouchFeedback() {
        _touchFeedback.value = null
    }

    fun clearWindowPreviews() {
        previewRequest = null
        _windowPreviews.value = emptyMap()
    }

    internal fun closeChat() {
        studioTarget = null
    }

    fun closePinDetail() {
        _selectedEntryId.value = null
        _selectedPinId.value = null
    }

    fun closeRemotePin(pinId: String) {
        val json = JSONObject()
        json.put("pinId", pinId)
        sendPrineRenExt("watch_close_pin", json.toString())
        // Clears the selection only when the closed pin is the one currently selected.
        if (_selectedPinId.value == pinId) {
            _selectedPinId.value = null
        }
        showToast("已通知电脑停止监控")
    }

    fun commitImeText(text: String) {
        // The window id is read once, so every chunk and key tap of this text goes to the same
        // window.
        val windowId = activeWindowIdAtomic
        if (runtimeHandle == 0L || windowId == 0 || text.isEmpty()) return
        // Input is dropped unless control is allowed, no window switch is pending and video has
        // reached ws.video_ready.
        if (!_allowControl.value || pendingWindowTarget != null || _videoStage.value != "ws.video_ready") return
        val modifiers = _stickyModifiers.value
        // Sticky modifiers apply only to a single character that has a key mapping. For example,
        // "a" is sent as its key tap with the sticky bits ORed with the mapped shift bit, and the
        // modifiers are then cleared. Longer text leaves them set.
        if (modifiers != 0 && text.length == 1) {
            val mapped = MacKeyCodes.asciiToKeyAndShift(text[0])
            if (mapped != null) {
                sendKeyTap(mapped.first, modifiers or mapped.second)
                _stickyModifiers.value = 0
                return
            }
        }
        if (text == " ") {
            // 49: space key
            sendKeyTap(49)
            return
        }
        val buffer = StringBuilder()

        // Sends the buffered plain text as one chunk and clears the buffer.
        fun flushChunk() {
            commitImeTextFlushChunk(buffer, this, windowId)
        }

        var index = 0
        // Plain characters are buffered, and the buffer is flushed before each key tap so that
        // text and keys arrive in the order typed.
        while (index < text.length) {
            when (text[index]) {
                '\r' -> {
                    flushChunk()
                    // A "\r\n" pair is skipped as one unit, so it gives a single return key tap.
                    if (index + 1 < text.length && text[index + 1] == '\n') index++
                    // 36: return key
                    sendKeyTap(36)
                }
                '\n', '\u0003' -> {
                    flushChunk()
                    sendKeyTap(36)
                }
                '\t' -> {
                    flushChunk()
                    // 48: tab key
                    sendKeyTap(48)
                }
                else -> buffer.append(text[index])
            }
            index++
        }
        // Sends any text left after the last special key.
        flushChunk()
    }

    /**
     * Returns the device code only if it is exactly 9 characters, e.g. "123456789" is returned but
     * "12345" gives null.
     */
    fun codeFor(entry: DeviceBookEntry): String? =
        if (entry.deviceCode.length == 9) entry.deviceCode else null

    // Prefers the active window's topology size, then the video stream size, then the viewport.
    fun currentLogicalSize(): Pair<Float, Float> {
        val activeId = _activeWindowId.value
        val item = _windowTopology.value.firstOrNull { it.windowId == activeId }
        // Sizes of 10 or less fall through to the next source, so a 1x1 entry is never used as the
        // remote size.
        if (item != null && item.width > 10f && item.height > 10f) {
            return Pair(item.width, item.height)
        }
        val telemetry = _videoTelemetry.value
        if (telemetry.width > 10 && telemetry.height > 10) {
            return Pair(telemetry.width.toFloat(), telemetry.height.toFloat())
        }
        // Last fallback: the viewport size, which is 1x1 until it is set.
        return Pair(_viewportLogicalSize.value.width, _viewportLogicalSize.value.height)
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
            activateWindow(cycled.first.windowId)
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

    /** Saves the alias and Tailscale address typed in a saved device's edit sheet. */
    fun updateDevice(id: String, alias: String, address: String) {
        _deviceBook.value = deviceBookRepo.saveAll(_deviceBook.value.map {
            if (it.id == id) it.copy(alias = alias.trim().ifBlank { it.alias }, tailscaleAddress = address.trim()) else it
        })
    }

    /** Returns a saved device to the default connection: PrineRen mode, no address, no saved PIN. */
    fun resetDevice(id: String) {
        _deviceBook.value = deviceBookRepo.saveAll(_deviceBook.value.map {
            if (it.id == id) it.copy(connectionMode = ConnectionMode.PRINEREN, tailscaleAddress = "", savedPin = "") else it
        })
        _probeResults.value = _probeResults.value - id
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

    fun detachVideoSurface(surface: Surface? = null) {
        mainVideoDecoder.detachSurface(surface)
    }


    fun disconnect() {
        // Read before the phase is reset below, because the later steps depend on whether a
        // session was live.
        val connected = _connectionPhase.value.isConnected
        if (_connectionPhase.value.isConnecting) {
            connectionDebugLog.recordMessage("取消连接")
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
            val apk = ready.apkFile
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
        _updateUiState.value = UpdateState.Downloading(0)
        viewModelScope.launch {
            downloadAndInstallUpdate(release)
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

    fun follow(action: String, pinId: String?, botId: String? = null, keyword: String) {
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

    // One decoder per popover id, created on first use and shared afterwards.
    fun getOrCreatePopoverDecoder(windowId: Int): VideoDecoderSurface {
        return popoverDecoders.getOrPut(windowId) {
            // The first picture adds the window id to popoverReadyIds and a keyframe request goes to
            // that window; the stage callback does nothing and telemetry is ignored.
            VideoDecoderSurface(
                true,
                { },
                { hasHevcDecoder },
                { telemetry -> ignoreTelemetry(telemetry) },
                { message -> connectionDebugLog.recordMessage(message) },
                onFirstPicture = { generation -> markPopoverReady(this, windowId, generation) },
                onDecoderFailure = { },
                onKeyframeNeeded = { requestKeyframe(this, windowId) },
            )
        }
    }

    fun handleIncomingIntent(intent: Intent?) { // intent can be null
        if (intent == null) return
        val uri = intent.data ?: return
        if (!_canUseApp.value) {
            pendingLaunchIntent = intent
            return
        }
        // The scheme is lower-cased with Locale.ROOT so matching does not depend on the device
        // language; schemes and hosts not listed here fall through, and the intent is ignored.
        when (uri.scheme?.lowercase(Locale.ROOT)) {
            "openuu", "prineren-uu" -> {
                // The full URI string, query included, is handed on as if it had been scanned from
                // a QR code.
                val raw = uri.toString()
                connectWithScannedQr(raw)
            }

            "prineren" -> {
                when (uri.host?.lowercase(Locale.ROOT)) {
                    "pair", "connect" -> {
                        val raw = uri.toString()
                        connectWithScannedQr(raw)
                    }

                    "remote" -> {
                        val pinId = uri.getQueryParameter("pin").orEmpty()
                        // Keeps digits only, so a code of "12-34" becomes "1234"; a missing code
                        // becomes empty.
                        val updateCode = uri.getQueryParameter("code").orEmpty().filter(Char::isDigit)
                        handleRemoteOrAlertDeepLink(pinId, updateCode)
                    }

                    "alert" -> {
                        val deviceId = uri.getQueryParameter("device").orEmpty()
                        val pinId = uri.getQueryParameter("pin").orEmpty()
                        val botId = uri.getQueryParameter("entry").orEmpty()
                        // All three parameters must be non-blank to take the watch path; otherwise
                        // the link is handled like a remote link.
                        if (deviceId.isNotBlank() && pinId.isNotBlank() && botId.isNotBlank()) {
                            val targetEntry = _deviceBook.value.find { it.id == deviceId }
                            // An unknown device shows a toast and stops, leaving both pending
                            // fields untouched.
                            if (targetEntry == null) {
                                showToast(L10n.t("remote.window_unavailable"))
                                return
                            }
                            pendingDeepLinkPinId = null
                            pendingWatchTarget = WatchTarget(
                                deviceId = deviceId,
                                pinId = pinId,
                                alertId = botId,
                            )
                            // When connected, a fresh snapshot is requested. While a connection is
                            // in progress, nothing more is started. Otherwise the saved entry is
                            // connected.
                            if (_connectionPhase.value.isConnected) {
                                requestPrineRenSnapshot()
                            } else if (!_connectionPhase.value.isConnecting) {
                                connectToDeviceBookEntry(targetEntry)
                            }
                        } else {
                            // Falls back to a pinId parameter when pin is blank, so "?pinId=7"
                            // gives "7".
                            val actualPinId = pinId.ifBlank { uri.getQueryParameter("pinId").orEmpty() }
                            val updateCode = uri.getQueryParameter("code").orEmpty().filter(Char::isDigit)
                            handleRemoteOrAlertDeepLink(actualPinId, updateCode)
                        }
                    }
                }
            }
        }
    }

    fun installDownloadedApk(apkFile: File) {
        // Any exception from the installer is caught and turned into an UpdateFailed state with a
        // localized message; nothing is rethrown.
        runCatching { UpdateInstaller.installApk(appContext, apkFile) }
            .onFailure { _updateUiState.value = UpdateFailed(L10n.t("update.install_failed")) }
    }

    fun isSnugBundleExcluded(bundleId: String): Boolean {
        // Trimmed and lower-cased, so " Com.Example " is checked as "com.example". The excluded
        // set is compared as stored, so its entries match only in that form. Blank ids are never
        // excluded.
        val normalized = bundleId.trim().lowercase(Locale.ROOT)
        return normalized.isNotEmpty() && normalized in _snugSpec.value.excludedBundles
    }

    // Apps whose bundle id contains one of these fragments are treated as zoomable.
    fun isZoomableApp(bundleId: String): Boolean {
        // A true zoomSupported on the active adapt state wins for every id, even a blank one; null
        // or false falls through to the fragment list.
        if (_activeAdaptState.value.zoomSupported == true) return true
        val id = bundleId.lowercase(Locale.ROOT)
        if (id.isBlank()) return false
        // Substring match on the lower-cased id, so any id containing "terminal" anywhere, such as
        // "com.example.terminal2", counts as zoomable.
        return listOf("terminal", "iterm", "warp", "ghostty", "wezterm", "alacritty", "kitty", "vscode", "cursor", "windsurf", "trae", "antigravity", "xcode", "jetbrains", "zed", "obsidian", "chrome", "safari", "edgemac", "firefox", "brave", "browser", "notion", "feishu", "lark", "slack", "discord", "dingtalk", "xinwechat", "figma").any(id::contains)
    }

    /**
     * Asks the native bridge for the override JSON kept under the transport config directory's
     * absolute path, then parses it with NetworkOperationsSettings.fromJson.
     */
    internal fun networkOperationsSettings(): NetworkOperationsSettings = NetworkOperationsSettings.fromJson(OpenUUNativeBridge.nativeGetNetworkOverrideJson(getTransportConfigDirectory().absolutePath).orEmpty())

    /** The exported debug log: the app and Android versions, the active network, then the timeline. */
    internal fun diagnosticLog(): String = synchronized(connectionDebugLog) {
        "Tally ${UpdateInstaller.minimumVersion()} (10600) Android " + Build.VERSION.RELEASE + "\n" +
            connectionDebugLog.describeActiveNetwork() + "\n" +
            connectionDebugLog.lines.joinToString("\n", postfix = "\n")
    }

    fun isVpnTransportActive(): Boolean {
        // Looks only at the currently active network; a missing service, network or capabilities
        // object each gives false.
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    fun isWifiOrEthernetActive(): Boolean {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val activeNetwork = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
        // True when the active network uses either Wi-Fi or Ethernet transport.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun markEntryRead(pinId: String, entryId: String) {
        // Same guard as markVisibleRead, plus a non-blank entry id.
        if (!_allowControl.value || _follows.value == null || entryId.isBlank()) return
        // The bot id is null when the pin has no watch state or no live bot; it is passed on
        // unchanged.
        val botId = _watchRules.value[pinId]?.live?.bot?.id
        markVisibleRead(pinId, botId, listOf(entryId))
    }

    // Marks the bot's pending entries and all unread timeline entries as read;
    // with nothing to mark, the whole workspace is marked read instead.
    fun markPinAllRead(pinId: String) {
        if (!_allowControl.value || _follows.value == null) return
        val state = _watchRules.value[pinId]
        val pendingIds = (state?.live?.bot?.pending ?: emptyList()).map { it.id }
        val unreadIds = (state?.timelineItems ?: emptyList()).filter { it.unread == true }.map { it.id }
        // Unread ids come first and duplicates are dropped, so unread [a, b] and pending [b, c]
        // give [a, b, c]. A pin with no state yields two empty lists and falls to the workspace
        // message.
        val entryIds = (unreadIds + pendingIds).distinct()
        if (entryIds.isNotEmpty()) {
            markVisibleRead(pinId, state?.live?.bot?.id, entryIds)
        } else {
            val payload = JSONObject().put("pinId", pinId).toString()
            sendPrineRenExt("workspace_read", payload)
        }
    }

    fun markVisibleRead(pinId: String, botId: String?, entryIds: List<String>) {
        // An empty id list sends nothing, so callers need not check for one first.
        if (!_allowControl.value || entryIds.isEmpty() || _follows.value == null) return
        // org.json drops a key whose value is null, so a null botId leaves botId out of the
        // payload rather than sending it as null.
        val payload = JSONObject().put("pinId", pinId).put("botId", botId).put("entryIds", JSONArray(entryIds)).toString()
        sendPrineRenExt("workspace_read_items", payload)
    }


    fun onAppResumed() {
        // Nothing runs on resume until the app may be used.
        if (!_canUseApp.value) return
        refreshTailscaleState()

        // If idle with saved devices, probe them again on resume
        if (
            _connectionPhase.value is ConnectionPhase.Idle
            && _scannedPairing.value == null
            && _autoReconnectLastMac.value
            && !userManuallyDisconnected
            && _deviceBook.value.isNotEmpty()
        ) {
            // Cleared before probeSavedDevices so the probe can start another auto-reconnect.
            didTriggerAutoReconnect = false
            probeSavedDevices()
        }
    }

    fun onAppStarted() {
        appIsVisible = true
        startSavedDeviceMonitor()
    }

    fun onAppStopped() {
        appIsVisible = false
        // Cancelled and set to null so a later onAppStarted can start a fresh monitor.
        savedDeviceMonitorJob?.cancel()
        savedDeviceMonitorJob = null
        finishNearbyDiscovery()
    }

    override fun onCleared() {
        // Reuses the stop path so the monitor and nearby discovery end before the rest of the
        // teardown.
        onAppStopped()
        // Closing the queue ends any pending resolve requests before discovery stops.
        nsdResolveQueue.cancel(null)
        stopNsdDiscovery()
        // The lock is released only if held, and a throwing release is swallowed so teardown
        // continues.
        runCatching { if (multicastLock?.isHeld == true) multicastLock?.release() }
        multicastLock = null
        updateCheckJob?.cancel()
        toastClearJob?.cancel()
        bannerClearJob?.cancel()
        networkCallback?.let {
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                runCatching { cm.unregisterNetworkCallback(it) }
            }
        }
        clipboardListener?.let {
            val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            runCatching { clipboard?.removePrimaryClipChangedListener(it) }
        }
        clipboardListener = null
        clipboardListenerRegistered = false
        mainVideoDecoder.release()
        synchronized(videoRouteLock) {
            popoverDecoders.values.forEach { it.release() }
            popoverDecoders.clear()
        }
        // The runtime is destroyed last, after the decoders, and the handle is zeroed so later
        // calls return early.
        if (runtimeHandle != 0L) {
            OpenUUNativeBridge.nativeDestroyRuntime(runtimeHandle)
            runtimeHandle = 0L
        }
    }

    /**
     * Looks up the window owner's pid from the known app list, using 0 when the bundle or window
     * is not listed.
     */
    internal fun openChat(bundle: String, name: String, windowId: Int) {
        val app = _remoteApps.value.firstOrNull { it.bundleId.equals(bundle, ignoreCase = true) }
        val pid = app?.windows?.firstOrNull { it.windowId == windowId }?.ownerPid ?: 0L
        val target = StudioTarget(bundle, name, windowId, pid)
        // A missing studio state gives a null status, which is not in the list, so the window is
        // refused just like any status other than trusted or untrusted.
        if (!target.valid || !_allowControl.value || _hostScreenLocked.value ||
            _studio.value?.status !in listOf("trusted", "untrusted")
        ) {
            showToast(L10n.t("remote.window_unavailable"))
            return
        }
        studioTarget = target
    }

    internal fun openChatRemote(target: StudioTarget) {
        // Choosing the window already shown, e.g. window 42 of the active bundle while in the
        // workspace, acts as a toggle and only closes it.
        if (_inRemoteWorkspace.value && activeWindowIdAtomic == target.window &&
            _activeAdaptState.value.bundleId.equals(target.bundle, ignoreCase = true)
        ) {
            closeChat()
            return
        }
        val app = target.resolve(_remoteApps.value)
        val pin = _watchedPins.value.firstOrNull { target.matches(it) }
        when {
            app != null -> {
                closeChat()
                openHostApp(app, target.window)
            }
            // With pid 0 and a matching watched pin, the pin path is used instead of an app.
            target.pid == 0L && pin != null -> {
                closeChat()
                openWatchedPinRemote(pin)
            }
            else -> {
                // With nothing to open, the app library is refreshed so a later attempt may find
                // the window.
                requestHostAppLibrary()
                showToast(L10n.t("remote.window_unavailable"))
            }
        }
    }

    fun openFullDesktopFallback() {
        if (runtimeHandle == 0L) return
        _selectedPinId.value = null
        _inAppWatchAlert.value = null
        // target uses a reserved bundle string and window id, and the same pair is passed to
        // nativeStartRemoteSession below.
        val target = RemoteWindowTarget("__openuu_full_desktop__", 0x7FFFFF00)
        awaitRemoteWindow(target, L10n.t("ws.full_desktop_title"))
        // The full desktop uses trackpad input, while watched pins switch to direct touch.
        _touchMode.value = TouchMode.TRACKPAD
        val rc = OpenUUNativeBridge.nativeStartRemoteSession(runtimeHandle, "__openuu_full_desktop__", 0x7FFFFF00)
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }
        // Snap mode is synced as false here and as true for watched pins.
        syncMagneticSnapMode(false)
    }

    fun openHostApp(app: RemoteAppSummary, windowId: Int = preferredWindow(app)) {
        if (runtimeHandle == 0L) return
        // Window 0 means no specific window, so no pin can match.
        val pin = if (windowId == 0) {
            null
        } else {
            _watchedPins.value.firstOrNull {
                it.bundleID.equals(app.bundleId, ignoreCase = true) && it.windowId?.toInt() == windowId
            }
        }
        // A pinned window opens through the watched-pin path instead.
        if (pin != null) {
            openWatchedPinRemote(pin)
            return
        }
        // Read-only users cannot launch an app that is only installed or has no window chosen.
        if (!_allowControl.value && (app.isInstalledOnly || windowId == 0)) {
            return
        }
        _selectedPinId.value = null
        if (_allowControl.value) {
            // With control, unread alerts on every pin for this bundle are marked read before
            // opening.
            _watchedPins.value
                .filter { it.bundleID.equals(app.bundleId, ignoreCase = true) && hasUnreadAlerts(it) }
                .forEach { markPinAllRead(it.id) }
        }
        val target = RemoteWindowTarget(app.bundleId, windowId)
        awaitRemoteWindow(target, app.name)
        // For an installed-only app or window 0, action 0 is sent before the session starts.
        if (app.isInstalledOnly || windowId == 0) {
            performAppAction(0, app.bundleId, app.pid.toInt(), windowId)
        }
        val rc = OpenUUNativeBridge.nativeStartRemoteSession(runtimeHandle, app.bundleId, windowId)
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }
        sendCurrentStreamQuality()
    }

    /** A pin picked in a pin list: it becomes the selected pin. */
    fun selectPin(pinId: String) {
        _selectedPinId.value = pinId
    }

    /**
     * Records the entry, pin and tab; the entry is requested from the host only with control and
     * when the live bot's pending list lacks it.
     */
    fun openPinDetail(pinId: String, tab: PrineRenDetailTab = PrineRenDetailTab.WATCH, entryId: String? = null) {
        // When an entry is given, ask the host for it unless the live bot's pending list already holds it.
        _selectedEntryId.value = entryId
        if (entryId != null && _allowControl.value) {
            val bot = _watchRules.value[pinId]?.live?.bot
            val alreadyFetched = bot?.pending?.any { it.id == entryId } == true
            if (!alreadyFetched) {
                sendPrineRenExt(
                    "workspace_read_item",
                    JSONObject().put("pinId", pinId).put("entryId", entryId).toString(),
                )
            }
        }
        _selectedPinId.value = pinId
        _detailTab.value = tab
    }

    fun openWatchedPinRemote(pin: CompanionPinSummary, entryId: String? = null) {
        openWatchedPinRemoteById(pin.id, pin, entryId)
    }

    fun openWatchedPinRemoteById(pinId: String, pinSummary: CompanionPinSummary? = null, entryId: String? = null) {
        if (runtimeHandle == 0L) return
        // Falls back to the current pin list; if the pin is still unknown, the target has an empty
        // bundle and window 0.
        val pin = pinSummary ?: _watchedPins.value.firstOrNull { it.id == pinId }
        _selectedPinId.value = pinId
        if (_inAppWatchAlert.value?.pinId == pinId) _inAppWatchAlert.value = null
        val target = RemoteWindowTarget(
            bundleId = pin?.bundleID.orEmpty(),
            windowId = pin?.windowId?.toInt() ?: 0,
        )
        val displayTitle = pin?.let {
            // E.g. appName "Mail" with title "Inbox" gives "Mail - Inbox"; a blank title gives
            // just "Mail".
            if (it.title.isNotBlank()) "${it.appName} - ${it.title}" else it.appName
        }
        awaitRemoteWindow(target, displayTitle, pinId)

        // Remember the pending entry this open is aimed at.
        val liveState = _watchRules.value[pinId]?.live?.bot
        val targetEntryId = entryId
        // A visit is only recorded for a concrete window under control, with a live bot that has a
        // non-blank id.
        if (targetEntryId != null && target.windowId != 0 && _allowControl.value &&
            liveState != null && liveState.id.isNotBlank()
        ) {
            val stillPending = liveState.pending.any { it.id == targetEntryId }
            if (stillPending) {
                pendingVisit = PendingVisit(pinId, target.windowId, liveState.id, targetEntryId)
            }
        }

        // Unread is true if the pin summary, the live pending list or any timeline item reports
        // it.
        val hasUnread = pin?.let(::hasUnreadAlerts) == true ||
            liveState?.pending?.isNotEmpty() == true ||
            _watchRules.value[pinId]?.timelineItems?.any { it.unread == true } == true
        if (_allowControl.value && hasUnread) {
            markPinAllRead(pinId)
        }
        // Ask the host to start the pin's remote session, on a virtual display when enabled.
        val useVirtual = _virtualDisplayEnabled.value
        _touchMode.value = TouchMode.DIRECT_TOUCH
        val rc = OpenUUNativeBridge.nativeSendPrineRenExt(
            runtimeHandle, "start_watch_pin_remote",
            JSONObject()
                .put("pinId", pinId)
                .put("useVirtualDisplay", useVirtual)
                .toString(),
        )
        // Nonzero means the host refused or failed, so snap mode is left unchanged.
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }

        if (target.windowId == 0) {
            // Without a window id, request the app list unless the host already reports windows for the bundle.
            val discovered = _remoteApps.value.any {
                it.bundleId.equals(target.bundleId, ignoreCase = true) && it.windows.isNotEmpty()
            }
            // When the bundle's windows are already known, snap mode is synced without requesting
            // the app list again.
            if (discovered) {
                syncMagneticSnapMode(true)
                return
            }
            OpenUUNativeBridge.nativeRequestAppListEx(runtimeHandle, false)
        }
        syncMagneticSnapMode(true)
    }

    fun performAppAction(action: Int, bundleId: String, pid: Int, windowId: Int) {
        if (runtimeHandle == 0L) return
        if (!_allowControl.value) {
            showToast(L10n.t("ws.adapt_readonly"))
            return
        }
        // A thrown exception counts as failure (-1), so the extension message below is sent as a
        // fallback.
        val rc = runCatching {
            OpenUUNativeBridge.nativeSendAppAction(runtimeHandle, action, bundleId, pid, windowId)
        }.getOrElse { -1 }
        if (rc != 0) {
            sendPrineRenExt(
                "app_library_action",
                JSONObject()
                    .put("action", action)
                    .put("bundleId", bundleId)
                    .put("pid", pid)
                    .put("windowId", windowId)
                    .toString(),
            )
        }
        // For any action other than 0, the app library is requested again after 350 ms.
        if (action != 0) {
            // Refresh the host's app library shortly after a non-default action.
            viewModelScope.launch {
                delay(350L)
                requestHostAppLibrary(true)
            }
        }
    }

    /**
     * Passes the last stored window for the bundle, 0 if none, plus the window ids of its watched
     * pins, to the three-argument overload.
     */
    fun preferredWindow(app: RemoteAppSummary): Int =
        app.preferredWindow(
            prefs.getInt(lastWindowKey(app.bundleId), 0),
            _watchedPins.value
                .filter { it.bundleID.equals(app.bundleId, ignoreCase = true) }
                .mapNotNull { it.windowId?.toInt() },
        )


    /**
     * Builds one JSON object per saved device that has a target and hands the whole array to the
     * native probe.
     */
    fun probeSavedDevices(entries: List<DeviceBookEntry> = _deviceBook.value) {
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
                    rustPeers = DiscoveredPeer.parseList(OpenUUNativeBridge.nativeListPeersJson(runtimeHandle).orEmpty())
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

    fun requestHostAppLibrary(askGpuPreviews: Boolean = false) {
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
        // The viewport's width and height are the two values passed to the resize call.
        val packed = _viewportLogicalSize.value
        OpenUUNativeBridge.nativeSendResizeWindow(
            runtimeHandle,
            windowId,
            packed.width,
            packed.height,
        )
    }

    fun restoreSnugWindowsNow() {
        // The order is: update the flow, save the disabled flag, then sync with reset, so the sync
        // sees the switch already off.
        val restoring = _snugSpec.value.copy(enabled = false)
        _snugSpec.value = restoring
        prefs.edit().putBoolean("snug_viewport_enabled", false).apply()
        syncSnugViewport(force = true)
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


    // 发送一次按键（按下与抬起），未指定修饰键时使用并清空粘滞修饰键。
    fun sendKeyTap(keyCode: Int, modifiers: Int? = null, isRepeat: Boolean = false) {
        val windowId = _activeWindowId.value
        // If any of these checks fails, the tap is dropped without notice.
        if (runtimeHandle == 0L || windowId == 0 || !_allowControl.value) return
        if (pendingWindowTarget != null) return
        if (_videoStage.value != "ws.video_ready") return
        // An explicit modifiers argument, even 0, overrides the sticky set; only null falls back
        // to it.
        val mods = modifiers ?: _stickyModifiers.value
        // The press carries the caller's repeat flag and the release is always sent without it.
        // Both use the same modifiers, so the remote side sees a matched pair.
        OpenUUNativeBridge.nativeSendKeyEvent(runtimeHandle, windowId, keyCode, true,  isRepeat, mods)
        OpenUUNativeBridge.nativeSendKeyEvent(runtimeHandle, windowId, keyCode, false, false,  mods)
        // Sticky modifiers are cleared only when they were actually used, so sendQuickCommand's
        // sendKeyTap(36, 0) leaves them in place.
        if (modifiers == null && _stickyModifiers.value != 0) _stickyModifiers.value = 0
    }

    // 选择观察技能，可选保存为应用默认技能。
    fun selectWatchSkill(pinId: String, skillId: String, saveAsAppDefault: Boolean) {
        // Sends pinId, skillId and saveAsAppDefault as one JSON string to sendPrineRenExt under the
        // watch_skill_select type.
        val payload = JSONObject().apply { put("pinId", pinId); put("skillId", skillId); put("saveAsAppDefault", saveAsAppDefault) }.toString()
        sendPrineRenExt("watch_skill_select", payload)
    }

    // 把选中的文件复制到缓存目录，再按当前光标位置发送到活动窗口。
    fun sendFileFromUri(uri: Uri) {
        if (runtimeHandle == 0L) return
        // The window ID is captured before the coroutine starts, so the file goes to the window
        // that was active when the file was picked.
        val win = _activeWindowId.value
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = appContext.contentResolver
            // Reads the _display_name column. A null query, a missing column or an empty cursor
            // falls back to an upload_ name with the current millisecond time.
            val displayName = resolver.query(uri, null, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndex("_display_name")
                if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
            } ?: "upload_${System.currentTimeMillis()}"
            // 文件名只保留字母、数字、点、下划线、连字符和汉字。
            val safeName = Regex("[^A-Za-z0-9._\\-\\u4e00-\\u9fa5]").replace(displayName, "_")
            val uploadDir = File(appContext.cacheDir, "uploads")
            uploadDir.mkdirs()
            // Two files with the same sanitized name overwrite each other in the uploads
            // directory.
            val targetFile = File(uploadDir, safeName)
            // Any exception during the open or the copy, or a null stream, yields false. The copy
            // uses an 8192-byte buffer.
            val copied = runCatching {
                resolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(targetFile).use { output -> input.copyTo(output, 8192) }
                    true
                } ?: false
            }.getOrDefault(false)
            if (!copied) {
                showToast("读取选中文件失败")
                return@launch
            }
            // The drop point is the cursor position scaled by the width and height from
            // currentLogicalSize, read after the copy finishes.
            val cursorPos = _cursorPos.value
            val (logicalWidth, logicalHeight) = currentLogicalSize()
            val result = OpenUUNativeBridge.nativeSendFileBlob(
                runtimeHandle, win,
                logicalWidth * cursorPos.x, logicalHeight * cursorPos.y,
                UUID.randomUUID().toString(), safeName, targetFile.absolutePath
            )
            // A result of 0 is reported as success and anything else as failure; this toast is
            // shown on the main thread.
            withContext(Dispatchers.Main) {
                SendFileResultToast(this@OpenUUViewModel, result, safeName).run()
            }
        }
    }

    // 发送文本命令，可选追加回车键。
    fun sendQuickCommand(command: String, enter: Boolean) {
        val windowId = activeWindowIdAtomic
        if (runtimeHandle == 0L || windowId == 0 || !_allowControl.value) return
        if (pendingWindowTarget != null) return
        if (_videoStage.value != "ws.video_ready") return
        // An empty command sends no text but can still send Return.
        if (command.isNotEmpty()) OpenUUNativeBridge.nativeSendTextCommit(runtimeHandle, windowId, command)
        // Explicit modifiers of 0 send Return without the sticky modifiers and leave them set.
        if (enter) sendKeyTap(36, 0)
    }

    /** 发送退格键。 */
    fun sendBackspace(isRepeat: Boolean = false) = sendKeyTap(51, null, isRepeat)
    /** 按归一化坐标发送鼠标事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendMouseNormalized(xFraction: Float, yFraction: Float, action: Int, button: Int, clickCount: Int) {
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        // Absolute coordinates stay unclamped for popup hit-testing and drag offsets, while
        // texture coordinates are clamped to the window. For example, width 1000 and xFraction 1.2
        // give absoluteX 1200 but textureX 1000.
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        // Action 1 is a press and 2 a release. A release also counts as a drag action, so it
        // follows the captured target.
        val isDownAction  = action == 1
        val isDragAction  = action == 3 || action == 2
        val isUpAction    = action == 2
        // 拖拽中或松开时继续发往按下时锁定的窗口。
        val capturedTargetId = dragTargetWindowId
        // Once a press has set a target, drag and release events skip hit-testing. For example, a
        // popup captured at relX 300 with width 200 still gets x 300 when the finger reaches
        // absoluteX 600.
        if (isDragAction && capturedTargetId != 0) {
            // A popup target gets coordinates relative to its stored offset, and the main window
            // gets clamped texture coordinates.
            val (targetX, targetY) = if (capturedTargetId != windowId)
                Pair(absoluteX - dragTargetRelX, absoluteY - dragTargetRelY)
            else Pair(textureX, textureY)
            dragPoint = Offset(targetX, targetY)
            // The release clears the capture before sending, so the next event is hit-tested
            // again. The flags value read earlier is still sent with this event.
            if (isUpAction) {
                dragTargetWindowId = 0; dragTargetRelX  = 0f; dragTargetRelY  = 0f
                if (flags != 0) _stickyModifiers.value = 0
            }
            OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, capturedTargetId, targetX, targetY, action, button, clickCount, flags)
            return
        }
        // The list is searched from its end, so later entries win where popups overlap. Only kind
        // 2 entries whose parent is the active window and which are larger than 1x1 qualify, and
        // the edges count as inside.
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            // For example, a popup at relX 300, relY 100 that is clicked at absolute 350,180
            // receives 50,80.
            val relativeX = absoluteX - targetHit.relX
            val relativeY = absoluteY - targetHit.relY
            // A press over a popup captures it and stores its offset, so later drags can be
            // translated even outside the popup.
            if (isDownAction) {
                dragTargetWindowId = targetHit.windowId
                dragPoint = Offset(relativeX, relativeY)
                dragButton = button
                dragTargetRelX = targetHit.relX
                dragTargetRelY = targetHit.relY
            } else if (isUpAction && flags != 0) _stickyModifiers.value = 0
            OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, targetHit.windowId, relativeX, relativeY, action, button, clickCount, flags)
            return
        }
        // A press outside all popups captures the main window with a zero offset, so later drags
        // use the clamped texture coordinates.
        if (isDownAction) {
            dragTargetWindowId = windowId
            dragPoint = Offset(textureX, textureY)
            dragButton = button
            dragTargetRelX = 0f
            dragTargetRelY = 0f
        } else if (isUpAction && flags != 0) {
            _stickyModifiers.value = 0
        }
        OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, windowId, textureX, textureY, action, button, clickCount, flags)
    }

    /** 直接按弹出窗口内坐标发送鼠标事件。 */
    fun sendPopoverMouseDirect(windowId: Int, x: Float, y: Float, normalX: Float, normalY: Float, eventType: Int, buttonState: Int, clickCount: Int) {
        // The coordinates are already local to windowId and are forwarded unchanged. Only event
        // types 1 and 2 change the capture state.
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val flags = _stickyModifiers.value
        when (eventType) {
            1 -> {
                dragTargetWindowId = windowId; dragPoint = Offset(x, y); dragButton = buttonState; dragTargetRelX = normalX; dragTargetRelY = normalY
            }
            2 -> {
                // The capture is released only if it belongs to this window, so this release
                // cannot end a drag captured elsewhere.
                if (dragTargetWindowId == windowId) { dragTargetWindowId = 0; dragTargetRelX = 0f; dragTargetRelY = 0f }
                if (flags != 0) _stickyModifiers.value = 0
            }
        }
        OpenUUNativeBridge.nativeSendMouseEvent(runtimeHandle, windowId, x, y, eventType, buttonState, clickCount, flags)
    }

    /** 直接按弹出窗口内坐标发送滚动事件，带阶段时走分阶段接口。 */
    fun sendPopoverScrollDirect(windowId: Int, x: Float, y: Float, deltaX: Float, deltaY: Float, phase: Int = 0, momentumPhase: Int = 0, precise: Boolean = true) {
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        // Only a precise event with both phases at 0 uses the plain scroll call; every other event
        // goes through the phased call.
        if (phase == 0 && momentumPhase == 0 && precise) {
            OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, windowId, x, y, deltaX, deltaY, precise, _stickyModifiers.value)
        } else {
            OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, windowId, x, y, deltaX, deltaY, precise, _stickyModifiers.value, phase, momentumPhase)
        }
    }

    /** 按归一化坐标发送滚动事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendScrollNormalized(xFraction: Float, yFraction: Float, deltaX: Float, deltaY: Float, precise: Boolean) {
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        // Uses the same coordinate conversion and popup hit-test as sendMouseNormalized, but
        // scrolling keeps no capture state and never clears sticky modifiers.
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, targetHit.windowId, absoluteX - targetHit.relX, absoluteY - targetHit.relY, deltaX, deltaY, precise, flags)
            return
        }
        OpenUUNativeBridge.nativeSendScrollEvent(runtimeHandle, windowId, textureX, textureY, deltaX, deltaY, precise, flags)
    }

    /** 按归一化坐标发送带阶段的滚动事件，命中弹出子窗口时改发到该子窗口。 */
    fun sendScrollNormalizedPhased(xFraction: Float, yFraction: Float, deltaX: Float, deltaY: Float, phase: Int, momentumPhase: Int, precise: Boolean = true) {
        // Each phased event is hit-tested on its own, so a gesture that crosses a popup edge can
        // change its target partway through.
        val windowId = activeWindowIdAtomic
        if (!_allowControl.value || runtimeHandle == 0L || windowId == 0) return
        val (logicalWidth, logicalHeight) = currentLogicalSize()
        val absoluteX = xFraction * logicalWidth
        val absoluteY = yFraction * logicalHeight
        val textureX = logicalWidth  * xFraction.coerceIn(0f, 1f)
        val textureY = logicalHeight * yFraction.coerceIn(0f, 1f)
        val flags = _stickyModifiers.value
        val targetHit = _windowTopology.value.asReversed().firstOrNull { candidate ->
            candidate.kind == 2 && candidate.parentWindowId == windowId &&
            candidate.width > 1f && candidate.height > 1f &&
            absoluteX >= candidate.relX && absoluteX <= candidate.relX + candidate.width &&
            absoluteY >= candidate.relY && absoluteY <= candidate.relY + candidate.height
        }
        if (targetHit != null) {
            OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, targetHit.windowId, absoluteX - targetHit.relX, absoluteY - targetHit.relY, deltaX, deltaY, precise, flags, phase, momentumPhase)
            return
        }
        OpenUUNativeBridge.nativeSendScrollEventPhased(runtimeHandle, windowId, textureX, textureY, deltaX, deltaY, precise, flags, phase, momentumPhase)
    }


    fun setSplitFocus(focus: PrineRenSplitFocus) { _activeSplitFocus.value = focus }

    /**
     * Sends the draft of a studio target as a start, watch or ask command. Each failure path calls
     * fail(), which clears pending and marks the draft failed.
     */
    internal fun sendStudio(item: StudioTarget, model: String, bot: String) {
        val draft = studioDraft(item.key)
        val message = StudioMessage(draft.text)
        val state = _studio.value ?: return

        // Marks the draft as failed and returns an unsent message to the composer.
        fun fail() {
            // Restores the sent text only for a plain message, and only when the composer is still
            // empty, so text typed since the send is not overwritten.
            if (bot.isEmpty() && draft.text.isEmpty()) draft.text = draft.pending
            draft.pending = ""
            draft.failed = true
        }

        // Proceeds only with a trusted, idle session whose current target is this item, with
        // control allowed and the host unlocked. No earlier send may still be pending, and there
        // must be text or a bot to send.
        if (state.status != "trusted" || state.busy || studioTarget != item || !_allowControl.value ||
            _hostScreenLocked.value || draft.pending.isNotEmpty() || (message.text.isEmpty() && bot.isEmpty())
        ) return

        val known = _watchedPins.value.firstOrNull { item.matches(it) }
        // The window id is written as unsigned, so a window of -1 becomes "4294967295".
        val fields = mutableMapOf("bundle" to item.bundle, "window" to Integer.toUnsignedString(item.window))
        // A pid of 0 is treated as unknown and left out.
        if (item.pid != 0L) {
            fields["pid"] = item.pid.toString()
        }
        draft.failed = false
        // pending keeps the text so fail() can restore it. A bot start stores only a label.
        draft.pending = if (bot.isEmpty()) draft.text else L10n.t("btn.start") + " Bot"
        if (bot.isEmpty()) {
            draft.text = ""
        }
        // Placeholder until the loop assigns the real serial, which the 10-second check compares
        // against.
        draft.serial = Long.MAX_VALUE
        // A bot id always means start. A message flagged watch, or one equal to the target's
        // localized reminder, means watch. Anything else is ask.
        val action = if (bot.isNotEmpty()) "start"
            else if (message.watch || message.text == L10n.t(item.reminder)) "watch"
            else "ask"
        // An unwatched pin must resolve among the remote apps, or the send fails at once;
        // otherwise an attach command with bundle, window and optional pid goes first.
        if (known == null) {
            if (item.resolve(_remoteApps.value) == null) {
                fail()
                return
            }
            studioCommand("attach", *fields.toList().toTypedArray())
        }
        // Up to 60 polls spaced 150 ms apart, roughly 9 seconds, before the final fail() below.
        viewModelScope.launch {
            // Polls until the pin's window is active in the same trusted session, then sends the command once.
            repeat(60) {
                val value = _studio.value
                // The nonce is compared with the snapshot taken before launch, so a new session
                // aborts the send.
                if (value == null || state.nonce != value.nonce || value.status != "trusted" ||
                    studioTarget != item || !_allowControl.value || _hostScreenLocked.value
                ) {
                    fail()
                    return@launch
                }
                val current = _watchedPins.value.firstOrNull { item.matches(it) }
                val window = value.windows.firstOrNull { it.id == current?.id }
                if (window != null) {
                    // A known pin must keep the same id after polling, and its window must be the
                    // active one.
                    if ((known == null || known.id == current?.id) && window.active) {
                        // The window's run must equal the run seen before sending. With no earlier
                        // record it must be empty, so a run that changed meanwhile fails.
                        val previousRun = state.windows.firstOrNull { it.id == known?.id }?.run
                        if (window.run == (previousRun ?: "")) {
                            val serial = studioSerial + 1L
                            draft.serial = serial
                            // The localized "desk.done" text adds action=completed to the command
                            // fields.
                            if (message.text == L10n.t("desk.done")) {
                                fields["action"] = "completed"
                            }
                            studioCommand(
                                action,
                                *fields.toList().toTypedArray(),
                                "pin" to window.id,
                                "run" to window.run,
                                "text" to (if (bot.isEmpty()) message.text else ""),
                                "keyword" to message.keyword,
                                "skill" to draft.skill,
                                "model" to model,
                                "id" to bot,
                            )
                            // After 10 seconds the send fails only if this draft still holds this
                            // serial, is still pending, and the session serial is still below it.
                            // For example, a serial of 8 fails while the session reports 7.
                            delay(10_000L)
                            // Still pending and the session never reached this serial: treat as failed.
                            if (draft.serial == serial && draft.pending.isNotEmpty()) {
                                if ((_studio.value?.serial ?: 0L) < serial) {
                                    fail()
                                }
                            }
                            return@launch
                        }
                    }
                    fail()
                    return@launch
                }
                // Keeps waiting only for a newly attached pin, and only while the session serial
                // has not advanced or its last result is not "failed"; a known pin without a
                // window fails at once.
                if (known == null && (value.serial <= state.serial || value.result != "failed")) {
                    delay(150L)
                    return@repeat
                }
                fail()
                return@launch
            }
            // All 60 polls ran without the window appearing.
            fail()
        }
    }

    fun setHomeTab(tab: PrineRenHomeTab) { _homeTab.value = tab }

    fun setSearchQuery(query: String) { _searchQuery.value = query }

    /**
     * Switching to TRACKPAD also disarms right-click. Magnetic snap is synced on only for
     * DIRECT_TOUCH.
     */
    fun setTouchMode(mode: TouchMode) {
        _touchMode.value = mode
        if (mode == TouchMode.TRACKPAD) _rightClickArmed.value = false
        prefs.edit().putString("touch_mode", if (mode == TouchMode.TRACKPAD) "trackpad" else "direct").apply()
        syncMagneticSnapMode(mode == TouchMode.DIRECT_TOUCH)
    }
    fun setAutoImeOnInputTap(enabled: Boolean) {
        _autoImeOnInputTap.value = enabled
        prefs.edit().putBoolean("auto_ime_on_tap", enabled).apply()
    }
    fun setAutoReconnectLastMac(enabled: Boolean) {
        _autoReconnectLastMac.value = enabled
        prefs.edit().putBoolean("auto_reconnect_last_mac", enabled).apply()
        // Turning it off counts as already triggered, so no automatic reconnect follows.
        if (!enabled) didTriggerAutoReconnect = true
    }
    /**
     * Updates the flow, switches L10n, then stores the language code.
     */
    fun setAppLanguage(language: AppLanguage) { _appLanguage.value = language; L10n.setLanguage(language); prefs.edit().putString("app_language", language.code).apply() }
    fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
        val value = when (mode) {
            ThemeMode.AUTO -> "auto"
            ThemeMode.LIGHT -> "light"
            ThemeMode.DARK -> "dark"
        }
        prefs.edit().putString("theme_mode", value).apply()
    }
    fun setRemoteBezelMode(mode: RemoteBezelMode) {
        _remoteBezelMode.value = mode
        prefs.edit().putString("remote_bezel_mode", mode.prefKey).apply()
    }
    fun setDetailTab(tab: PrineRenDetailTab) { _detailTab.value = tab }
    /**
     * Ignored while a required update exists, when the normalized channel is unchanged, or while
     * an update is busy. A real change drops the pending release and returns the UI to Idle.
     */
    fun setUpdateChannel(channel: String) {
        val next = UpdateInstaller.channelOf(channel)
        if (_requiredUpdate.value != null || _updateChannel.value == next || updateIsBusy()) return
        _updateChannel.value = next
        prefs.edit().putString("update_channel", next).apply()
        pendingUpdate = null
        _updateUiState.value = UpdateState.Idle
    }
    fun setDirectOnlyNoRelay(enabled: Boolean) {
        _directOnlyNoRelay.value = enabled
        prefs.edit().putBoolean("wan_direct_only", enabled).apply()
        applyNetworkPreference()
    }
    /**
     * Each preset maps to a font step count (0, 2 or 3). The delta from the currently applied
     * steps goes to the sync: LARGE from STANDARD gives 3 - 2 = 1, and COMPACT from STANDARD gives
     * -2.
     */
    fun setSnugDensity(preset: SnugDensity) {
        val current = _snugSpec.value
        val fontSteps = when (preset) {
            SnugDensity.COMPACT -> 0
            SnugDensity.STANDARD -> 2
            SnugDensity.LARGE -> 3
        }
        // Change relative to the font steps currently applied.
        val fontStepDelta = fontSteps - current.fontSteps
        val pct = preset.percent
        val spec = current.copy(density = preset, densityPercent = pct, fontSteps = fontSteps, fontStepDelta = fontStepDelta)
        _snugSpec.value = spec
        prefs.edit()
            .putString("snug_viewport_density", preset.name.lowercase())
            .putInt("snug_viewport_density_pct", pct)
            .putInt("snug_font_steps", fontSteps)
            .apply()
        // Only the step delta is passed to the sync, not the absolute count. When snug is disabled
        // the values are only stored.
        if (_snugSpec.value.enabled) syncSnugViewport(targetFontSteps = fontStepDelta)
    }
    fun setSnugDensityPercent(percent: Int) {
        // Clamped to 75–150. Exactly 85, 100 or 125 selects a preset, and any other value keeps
        // the current density. For example, 200 becomes 150 and keeps the current density, while
        // 85 gives COMPACT.
        val clamped = percent.coerceIn(75, 150)
        val density = when (clamped) {
            85 -> SnugDensity.COMPACT
            100 -> SnugDensity.STANDARD
            125 -> SnugDensity.LARGE
            else -> _snugSpec.value.density
        }
        _snugSpec.value = _snugSpec.value.copy(density = density, densityPercent = clamped)
        prefs.edit()
            .putInt("snug_viewport_density_pct", clamped)
            .putString("snug_viewport_density", density.name.lowercase())
            .apply()
        // Synced only when snug is enabled; otherwise the new percent is only stored.
        if (_snugSpec.value.enabled) syncSnugViewport()
    }
    fun setSnugDisconnectGrace(grace: SnugGrace) {
        _snugSpec.value = _snugSpec.value.copy(grace = grace)
        // Stored in seconds, the same form the initializer matches when reading it back.
        prefs.edit().putInt("snug_grace_secs", grace.secs).apply()
        if (_snugSpec.value.enabled) syncSnugViewport()
    }

    /**
     * Blank messages are ignored. Each call cancels the previous clear job, so only the newest
     * message's timer runs. For example, "A" at 0 s and "B" at 1 s means "A"'s job is cancelled
     * and "B" clears at 3.8 s.
     */
    fun showToast(message: String) {
        if (message.isBlank()) return
        _toastMessage.value = message
        toastClearJob?.cancel()
        toastClearJob = viewModelScope.launch {
            delay(2_800)
            // The equality check leaves a newer message in place if it was set during the delay.
            if (_toastMessage.value == message) _toastMessage.value = null
        }
    }

    fun startLiveLinkDiagnosis() {
        if (runtimeHandle == 0L) return
        // The running state is shown before the native call; a non-zero return code counts as a
        // rejection and undoes it.
        _diagIsRunning.value = true
        _diagProgressText.value = L10n.t("diag.stage_handshake")
        val rc = OpenUUNativeBridge.nativeDiagnoseActiveSession(runtimeHandle)
        if (rc != 0) {
            _diagIsRunning.value = false
            _diagProgressText.value = ""
        }
    }

    fun startTargetLinkDiagnosis(
        target: String,
        pin: String,
        mode: ConnectionMode,
    ) {
        if (runtimeHandle == 0L || target.isBlank()) return
        diagnosticTarget = target.trim()
        diagnosticPin = pin.trim()
        val directOnly = _directOnlyNoRelay.value
        val networkSummary = connectionDebugLog.describeActiveNetwork()
        connectionDebugLog.recordMessage(
            "开始链路检测 directOnly=$directOnly $networkSummary",
        )
        _diagIsRunning.value = true
        _diagProgressText.value = L10n.t("diag.stage_handshake")
        val actualTarget =
            DeviceBookRepository.sanitizeTargetForUse(target)
        val book = _deviceBook.value
        // Matches a saved entry on both mode and sanitized target; the first match wins.
        val draftEntry =
            book.firstOrNull { it.connectionMode == mode && it.connectionTarget == actualTarget }
        // Used when no saved entry matches. It has an empty id and name, and the target is used as
        // tailscaleAddress only in TAILSCALE mode.
        val defaultDraft =
            DeviceBookEntry(
                id = "",
                alias = "",
                target = actualTarget,
                connectionMode = mode,
                tailscaleAddress = if (mode == ConnectionMode.TAILSCALE) actualTarget else "",
            )
        val entry = draftEntry ?: defaultDraft
        // A typed PIN takes priority; a blank one falls back to the entry's saved PIN.
        val txPin = pin.trim().let {
            if (it.isBlank()) entry.savedPin else it
        }
        val options = connectionOptions(entry)
        val rc =
            OpenUUNativeBridge.nativeDiagnoseTargetInMode(
                runtimeHandle,
                actualTarget,
                entry.port,
                txPin,
                options,
            )
        if (rc != 0) {
            diagnosticTarget = ""
            diagnosticPin = ""
            connectionDebugLog.recordMessage("传输组件未接受检测请求 rc=$rc")
            _diagIsRunning.value = false
            _diagProgressText.value = ""
        }
    }

    fun stepSnugDensityPercent(
        delta: Int,
    ) {
        val current = _snugSpec.value
        // The base is clamped to 75..150 before the delta is added. With densityPercent null and a
        // default of 100, a delta of 10 asks for 110.
        val basePercent = (current.densityPercent ?: current.defaults.defaultDensity).coerceIn(75, 150)
        setSnugDensityPercent(basePercent + delta)
    }

    fun stepSnugFontZoom(
        delta: Int,
    ) {
        if (delta == 0) return
        val current = _snugSpec.value
        // Clamped to -4..8: steps 7 with delta +3 gives 8. The raw delta is kept in fontZoomDelta
        // and passed as targetFontSteps.
        val next = (current.fontSteps + delta).coerceIn(-4, 8)
        _snugSpec.value = current.copy(fontSteps = next, fontZoomDelta = delta)
        prefs.edit().putInt("snug_font_steps", next).apply()
        syncSnugViewport(targetFontSteps = delta)
    }


    fun studioCommand(op: String, vararg fields: Pair<String, String>) {
        val current = _studio.value ?: return
        // "hello" is always let through; every other op needs control permission and an unlocked
        // host screen.
        if (op != "hello" && (!_allowControl.value || _hostScreenLocked.value)) return

        // Pre-increment, so the first command carries serial 1; the serial advances even if
        // signing later fails.
        val requestBody = JSONObject().put("op", op).put("serial", ++studioSerial)
        for (field in fields) {
            requestBody.put(field.first, field.second)
        }
        // A signing exception only shows a toast, and nothing is sent.
        runCatching {
            signer.sign(current.nonce, requestBody.toString())
        }
            .onSuccess { envelope -> sendPrineRenExt("workspace_studio", envelope) }
            .onFailure { showToast(L10n.t("studio.failed")) }
    }

    internal fun studioDraft(initial: String): StudioDraft {
        // Drafts are keyed by the initial text, so the same key always returns the same instance.
        return studioDrafts.getOrPut(initial) {
            StudioDraft()
        }
    }

    fun summarizeListen(pinId: String) {
        val requestBody = JSONObject().put("pinId", pinId)
        sendPrineRenExt("listen_summarize", requestBody.toString())
        showToast("正在生成要点总结")
    }



    fun switchAppWindow(windowId: Int) {
        // Does nothing when the window is already active, when outside the remote workspace, or
        // while another switch is pending.
        if (windowId == activeWindowIdAtomic || !_inRemoteWorkspace.value || pendingWindowTarget != null) return
        val targetBundle = _activeAdaptState.value.bundleId
        // The target must belong to the app of the current adapt state, matched with r.e0.
        val app = _remoteApps.value.firstOrNull { r.e0(it.bundleId, targetBundle) } ?: return
        val tabWindow = _windowTopology.value.firstOrNull { item ->
            item.windowId == windowId && item.kind != 2 && r.e0(item.bundleId, targetBundle)
        }
        // A window already listed in the topology (kind other than 2) is activated directly,
        // without reopening the app.
        if (tabWindow != null) {
            previousWindowId = activeWindowIdAtomic
            activateWindow(windowId)
            return
        }
        // Otherwise the id must be one of the app's own windows before the app is reopened on it.
        if (app.windows.isEmpty()) return
        if (app.windows.none { it.windowId == windowId }) return
        // Captured before openHostApp, so previousWindowId records the window that was active on
        // entry.
        val oldActive = activeWindowIdAtomic
        openHostApp(app, windowId)
        previousWindowId = oldActive
    }

    fun syncMagneticSnapMode(active: Boolean) {
        // Magnetic snapping stays off for the full-desktop window.
        val fullDesktop = _activeWindowId.value == 2147483392 ||
            _activeAdaptState.value.bundleId == "__openuu_full_desktop__"
        val requestBody = JSONObject().put("magneticSnapEnabled", active && !fullDesktop)
        sendPrineRenExt("touch_native_config", requestBody.toString())
    }

    fun syncSnugViewport(
        sourceWidth: Float = _snugSpec.value.width,
        sourceHeight: Float = _snugSpec.value.height,
        sourceScaleX: Float = _snugSpec.value.sourceScale,
        tablet: Boolean = _snugSpec.value.tablet,
        targetFontSteps: Int = 0,
        force: Boolean = false,
    ) {
        // The spec is updated before the guards, so the new dimensions are kept even when nothing
        // gets sent.
        val current = _snugSpec.value.copy(
            width = sourceWidth,
            height = sourceHeight,
            sourceScale = sourceScaleX,
            tablet = tablet,
            windowId = activeWindowIdAtomic,
        )
        _snugSpec.value = current
        if (runtimeHandle == 0L || !(_connectionPhase.value.isConnected || force)) return
        // Dimensions below 180 on either side are skipped unless forced.
        if ((sourceWidth < 180f || sourceHeight < 180f) && !force) return
        // The bundle is compared lowercase, matching how excluded bundles are stored; an empty
        // bundle is never excluded.
        val excluded = _activeAdaptState.value.bundleId.lowercase(Locale.ROOT)
            .let { it.isNotEmpty() && it in current.excludedBundles }
        // A phone in landscape with follow-rotation off counts as locked and sends an inactive
        // viewport.
        val rotationLocked = !current.followRotation && !current.tablet && current.width > current.height && current.height > 0f
        // A forced send is always inactive. toggleSnugEnabled uses this to switch the viewport off
        // even while disconnected.
        val active = current.enabled && !force && !excluded && !rotationLocked
        val defaultDensity = current.densityPercent?.coerceIn(75, 150)
        // Tablet: width 1240 gives 1240/1.24 = 1000; at density 125 that is 1000*100/125 = 800,
        // then clamped to 520..1440.
        val physicalWidth = if (current.tablet) {
            val source = (current.width / 1.24f).coerceAtLeast(520f)
            val requested = defaultDensity?.let { density -> source * 100f / density } ?: source
            requested.roundToInt().coerceIn(520, 1440)
        } else if (defaultDensity == null) {
            current.defaults.heightPx
        } else {
            // Phone with a density set, in landscape: 2400x1080 gives fitScale 0.45, a target of
            // max(760, 955.6) = 955.6, and 956 at density 100. In portrait the target is 430, so
            // density 125 gives 344.
            val landscape = current.width > current.height && current.height > 0f
            val fitScale = if (landscape) {
                (current.height / current.width.coerceAtLeast(1f)).coerceAtLeast(0.36f)
            } else {
                1f
            }
            val sourceTarget = if (landscape) {
                maxOf(760f, 430f / fitScale)
            } else {
                430f
            }
            (sourceTarget * 100f / defaultDensity).roundToInt().coerceIn(300, 1440)
        }
        OpenUUNativeBridge.nativeSendMobileViewport(
            runtimeHandle,
            active,
            sourceWidth.coerceAtLeast(180f),
            sourceHeight.coerceAtLeast(180f),
            sourceScaleX.coerceAtLeast(1f),
            physicalWidth,
            if (current.tablet) "tablet" else "phone",
            activeWindowIdAtomic,
            targetFontSteps,
            true,
            current.fontSteps,
            if (current.stageFit) 1 else 0,
            current.fitMode,
            true,
            current.mirror.value,
            force,
        )
    }

    fun toggleFavoriteDevice(id: String) {
        // The repository returns the whole updated list, which replaces the flow's value.
        _deviceBook.value = deviceBookRepo.toggleFavorite(id)
    }



    fun toggleHostKeepAwake(enable: Boolean) {
        val body = JSONObject().put("enabled", enable)
        // The local flag changes before the host confirms anything.
        _keepAwakeActive.value = enable
        sendPrineRenExt("keep_awake_toggle", body.toString())
        showToast(L10n.t(if (enable) "home.keep_awake_title" else "common.close"))
    }

    fun toggleMobileStageFit(
        enable: Boolean,
        targetWidth: Int,
        targetHeight: Int,
    ) {
        val windowId = _activeWindowId.value
        val body = JSONObject()
        body.put("enabled", enable)
        // windowId is sent only when positive.
        if (windowId > 0) body.put("windowId", windowId)
        body.put("targetWidth", targetWidth)
        body.put("targetHeight", targetHeight)
        sendPrineRenExt("mobile_stage_fit", body.toString())
        // The local adapt state is updated straight after sending, without waiting for a reply.
        _activeAdaptState.value = _activeAdaptState.value.copy(mobileStageFitActive = enable)
        showToast(if (enable) "已开启 430px 手机画布贴合" else "已还原 Mac 窗口原始尺寸")
    }

    fun togglePinWatch(pinId: String, value: Boolean?) {
        val body = JSONObject().put("pinId", pinId)
        // When value is null, "enabled" is omitted.
        if (value != null) body.put("enabled", value)
        sendPrineRenExt("watch_toggle", body.toString())
    }



    fun togglePrivacyCurtain(
        enabled: Boolean,
        lockOnExit: Boolean,
    ) {
        val body = JSONObject()
            .put("enabled", enabled)
            .put("lockOnExit", lockOnExit)
        sendPrineRenExt("privacy_toggle", body.toString())
    }

    fun toggleRemoteBezelMode() {
        // Any mode other than HANDHELD_BEZEL switches to HANDHELD_BEZEL.
        setRemoteBezelMode(
            if (_remoteBezelMode.value == RemoteBezelMode.HANDHELD_BEZEL) {
                RemoteBezelMode.FRAMELESS
            } else {
                RemoteBezelMode.HANDHELD_BEZEL
            },
        )
    }

    fun toggleSnugEnabled() {
        val previous = _snugSpec.value.enabled
        val next = !previous
        _snugSpec.value = _snugSpec.value.copy(enabled = next)
        prefs.edit().putBoolean("snug_viewport_enabled", next).apply()
        // Forcing when the viewport was previously on means that turning it off still sends an
        // inactive viewport, bypassing the connection and size guards.
        syncSnugViewport(force = previous)
    }

    fun toggleSnugExcludedBundle(bundleId: String) {
        val normalized = bundleId.trim().lowercase(Locale.ROOT)
        if (normalized.isEmpty()) return
        val next = _snugSpec.value.excludedBundles.toMutableSet()
        // add returns false when the bundle is already present, so the call removes it instead;
        // calling twice restores the original set.
        if (!next.add(normalized)) next.remove(normalized)
        _snugSpec.value = _snugSpec.value.copy(excludedBundles = next)
        prefs.edit().putStringSet("snug_excluded_bundles", next).apply()
        syncSnugViewport()
    }

    fun toggleSnugFollowRotation() {
        val next = !_snugSpec.value.followRotation
        _snugSpec.value = _snugSpec.value.copy(followRotation = next)
        prefs.edit().putBoolean("snug_follow_rotation", next).apply()
        syncSnugViewport()
    }

    /** 记录归一化光标位置，两个坐标都限制在 [0, 1] 内。 */
    fun updateCursorPos(position: Offset) {
        // Coordinates are normalized, so out-of-range input is clamped: (1.3, -0.2) becomes (1.0,
        // 0.0).
        _cursorPos.value = Offset(position.x.coerceIn(0.0f, 1.0f), position.y.coerceIn(0.0f, 1.0f))
    }

    fun updateViewportLogicalSize(size: Size) {
        _viewportLogicalSize.value = size
    }

    /**
     * In trackpad mode the right click fires at once at the stored normalized cursor. In other
     * modes the call only flips the armed flag, so a second call disarms it.
     */
    fun triggerOrArmRightClick() {
        if (!_allowControl.value) { showToast(L10n.t("ws.adapt_readonly")); return }
        if (_touchMode.value == TouchMode.TRACKPAD) {
            val v = _cursorPos.value
            dispatchRightClickNormalized(v.x, v.y)
        } else {
            _rightClickArmed.value = !_rightClickArmed.value
        }
    }

    fun toggleStickyModifier(flag: Int) {
        // XOR toggles only the bits in flag. For example, with 0b0101 held, toggling 0b0100 leaves
        // 0b0001.
        _stickyModifiers.value = _stickyModifiers.value xor flag
    }

    fun toggleTouchMode() {
        // Any mode other than DIRECT_TOUCH switches to DIRECT_TOUCH.
        setTouchMode(if (_touchMode.value == TouchMode.DIRECT_TOUCH) TouchMode.TRACKPAD else TouchMode.DIRECT_TOUCH)
    }

    fun toggleVideoFitMode() {
        val next = if (_videoFitMode.value == VideoFitMode.FIT) VideoFitMode.FILL else VideoFitMode.FIT
        _videoFitMode.value = next
        // The persisted strings must match those parsed when _videoFitMode is initialized.
        prefs.edit().putString(KEY_VIDEO_FIT, if (next == VideoFitMode.FILL) "fill" else "fit").apply()
    }

    fun toggleVirtualDisplayAdapt(enabled: Boolean) {
        _virtualDisplayEnabled.value = enabled
        prefs.edit().putBoolean(KEY_USE_VIRTUAL_DISPLAY, enabled).apply()
        // Local flow, preference and adapt state update even with no runtime, so the choice still
        // applies when a runtime later exists.
        _activeAdaptState.value = _activeAdaptState.value.copy(useVirtualDisplay = enabled)
        if (runtimeHandle != 0L) {
            val payload = JSONObject()
            payload.put("useVirtualDisplay", enabled)
            sendPrineRenExt("adapt_config", payload.toString())
            // syncSnugViewport runs 320 ms after the config is sent. Because it is on
            // viewModelScope, it is cancelled if the ViewModel is cleared first.
            viewModelScope.launch {
                delay(320)
                syncSnugViewport()
            }
        }
    }

    fun triggerListenQuickAction(pinId: String, actionKind: String) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        payload.put("actionKind", actionKind)
        sendPrineRenExt("listen_quick_action", payload.toString())
        // The comparison is exact and case-sensitive, so only "listen_capture_frame" shows the
        // toast. The command is sent for every actionKind.
        if (actionKind.equals("listen_capture_frame")) showToast("正在抓拍当前窗口画面入上下文…")
    }

    fun updateListenConfig(pinId: String, micEnabled: Boolean?, autoAnswerEnabled: Boolean?) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        // A null argument is left out of the payload rather than sent as a JSON null.
        if (micEnabled != null) payload.put("micEnabled", micEnabled)
        if (autoAnswerEnabled != null) payload.put("autoAnswerEnabled", autoAnswerEnabled)
        sendPrineRenExt("listen_config", payload.toString())
    }

    /** The bot card's profile, save and source actions, sent as live tasks of the pin's bot. */
    fun switchBotProfile(pin: CompanionPinSummary, bot: BotLive, profile: Map.Entry<String, String>) =
        updateLiveTask(pin.id, "botProfile", bot.id, newName = profile.key)

    fun saveBot(pin: CompanionPinSummary) = updateLiveTask(pin.id, "botSave", _watchRules.value[pin.id]?.live?.bot?.id.orEmpty())

    fun openBotSource(pin: CompanionPinSummary, root: String, bot: BotLive) = updateLiveTask(pin.id, "botSource", bot.id, keyword = root)

    fun updateLiveTask(
        pinId: String,
        action: String,
        value: String,
        enabled: Boolean? = null,
        newName: String? = null,
        keyword: String? = null,
        eventId: String? = null,
    ) {
        // The call returns silently when control is not allowed or the pin has no live watch
        // entry, so nothing is sent.
        if (!_allowControl.value) return
        _watchRules.value[pinId]?.live ?: return
        val payload = JSONObject()
            .put("pinId", pinId)
            .put("actionKind", action)
            .put("question", value)
        if (enabled != null) payload.put("enabled", enabled)
        if (newName != null) payload.put("newName", newName)
        if (keyword != null) payload.put("keyword", keyword)
        if (eventId != null) payload.put("eventId", eventId)
        sendPrineRenExt("workspace_task", payload.toString())
    }

    fun triggerManualAIWatchAnalysis(pinId: String) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        sendPrineRenExt("watch_ai_analyze_once", payload.toString())
        showToast("已请求 Mac 执行一次 AI 识屏")
    }

    fun updatePinWatchRule(
        pinId: String,
        errorAnomalyEnabled: Boolean?,
        awaitingConfirmationEnabled: Boolean?,
        numericOrKeywordEnabled: Boolean?,
        keyword: String?,
        idleCompletionEnabled: Boolean?,
        aiVisionEnabled: Boolean?,
        aiPrompt: String?
    ) {
        // Each null argument is omitted, so a call can carry any subset of the rule fields next to
        // pinId.
        val payload = JSONObject()
        payload.put("pinId", pinId)
        if (errorAnomalyEnabled != null) payload.put("errorAnomalyEnabled", errorAnomalyEnabled)
        if (awaitingConfirmationEnabled != null) payload.put("awaitingConfirmationEnabled", awaitingConfirmationEnabled)
        if (numericOrKeywordEnabled != null) payload.put("numericOrKeywordEnabled", numericOrKeywordEnabled)
        if (keyword != null) payload.put("keyword", keyword)
        if (idleCompletionEnabled != null) payload.put("idleCompletionEnabled", idleCompletionEnabled)
        if (aiVisionEnabled != null) payload.put("aiVisionEnabled", aiVisionEnabled)
        if (aiPrompt != null) payload.put("aiPrompt", aiPrompt)
        sendPrineRenExt("watch_update_rule", payload.toString())
    }

    fun wakeHostDisplay() {
        // Sends an empty JSON object, because the command needs no parameters.
        sendPrineRenExt("wake_display", "{}")
        showToast(L10n.t("home.wake_host"))
    }

    fun workspaceAction(kind: String, pinId: String) {
        // The kind string is used as the command name as given, with only pinId in the payload.
        if (!_allowControl.value) return
        val payload = JSONObject().put("pinId", pinId).toString()
        sendPrineRenExt(kind, payload)
    }

    fun toggleSnugPreserveWidth() {
        // The new value is persisted, but the viewport is re-synced only while the snug spec is
        // active.
        val next = !_snugSpec.value.preserveWidth
        _snugSpec.value = _snugSpec.value.copy(preserveWidth = next)
        prefs.edit().putBoolean(KEY_SNUG_PRESERVE_WIDTH, next).apply()
        if (_snugSpec.value.isActive) syncSnugViewport()
    }
}

/**
 * Log tag used by the warnings in this view model.
 */
private const val TAG = "PrineRenVM"
