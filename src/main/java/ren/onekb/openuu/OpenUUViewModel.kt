/*
 * Declares the state of one Android view model: a fixed set of shared-preference key names, plain
 * mutable fields for pending connections, windows, drags, discovery and background jobs, and many
 * paired state fields. Each pair is an underscore-named field of type p_2 with a same-named field
 * of type C_2, and no code shown here links the two. The @Volatile flags and the AtomicBoolean are
 * the only fields whose writes are guaranteed to be visible across threads. Video decoding is
 * split between one main decoder and a concurrent map of decoders keyed by popover window id.
 */
package ren.onekb.openuu

import A1.n_2
import F1.f_2
import M.f0_2
import W.x_2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import d2.T_2
import f2.i_2
import g2.C_2
import g2.p_2
import serialization.c_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every field below is per-instance state, so it lasts as long as one view model instance; only
 * the companion constants are shared.
 */
class OpenUUViewModel : androidx.lifecycle.a_2() {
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
    }

    @Volatile internal var activeWindowIdAtomic: Int = 0

    /**
     * Not volatile, unlike the flags around it, so reading it off the thread that writes it may
     * return a stale value.
     */
    internal var appIsVisible: Boolean = false

    private var bannerClearJob: T_2? = null

    private var clipboardListenerRegistered: Boolean = false

    private var closeRefresh: T_2? = null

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

    private var layoutWait: T_2? = null

    /**
     * Nullable, so null stands for no window id at all, which keeps it separate from 0, the
     * default of the non-null window id fields.
     */
    private var lostWindowId: Int? = null

    private var multicastLock: WifiManager.MulticastLock? = null

    private var nearbyDiscoveryJob: T_2? = null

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

    private var pendingUpdate: n_2? = null

    internal var pendingVisit: PendingVisit? = null

    private var pendingWatchTarget: WatchTarget? = null

    private var pendingWindowTarget: RemoteWindowTarget? = null

    private var pendingWindowTimeout: T_2? = null

    private var previewRequest: String? = null

    private var previousWindowId: Int = 0

    internal var runtimeHandle: Long = 0L

    private var savedDeviceMonitorJob: T_2? = null

    private var startupCheckComplete: Boolean = false

    private var startupRetry: T_2? = null

    private var studioSerial: Long = 0L

    private var toastClearJob: T_2? = null

    private var updateCheckJob: T_2? = null

    private var usedTimeoutRetry: Boolean = false

    @Volatile internal var userManuallyDisconnected: Boolean = false

    internal val appContext: Context

    /**
     * Holds the preference file whose entries use the key constants in the companion object.
     */
    internal val prefs: SharedPreferences

    internal val deviceBookRepo: DeviceBookRepository

    private val extJson: c_2

    internal val connectionDebugLog: x1.a_2

    internal val nsdResolveQueue: i_2

    /**
     * Keyed by String, so two peers reported under the same key leave only the last one in the
     * map.
     */
    internal val nsdPeersMap: MutableMap<String, DiscoveredPeer>

    private var rustPeers: List<DiscoveredPeer>

    /**
     * Kept together with lastConnectPin on the next line, and both start as null.
     */
    private var lastConnectTarget: String? = null
    private var lastConnectPin: String? = null

    internal var diagnosticTarget: String? = null

    internal var diagnosticPin: String? = null

    private val _connectionSource: p_2

    private val connectionSource: C_2

    internal val _scannedPairing: p_2

    private val scannedPairing: C_2

    private val _tailscaleReady: p_2

    private val tailscaleReady: C_2

    /**
     * An AtomicBoolean can be tested and set in one compareAndSet step, so two threads cannot both
     * see false and both set it to true.
     */
    private val probeRunning: AtomicBoolean

    private var lastSentClipHash: String? = null

    /**
     * Typed as Any, with no members of its own, so its only use is as a monitor object for
     * synchronized blocks.
     */
    private val videoRouteLock: Any

    private var knownNormalWindowIds: Set<Int>? = null

    /**
     * A key-set view of a ConcurrentHashMap, so adding and removing window ids from several
     * threads needs no outside lock.
     */
    private val popoverWindowIds: ConcurrentHashMap.KeySetView<Int, Boolean>

    private var dragPoint: Long = 0L

    /**
     * One decoder per popover window id, held in a ConcurrentHashMap so entries can be added or
     * removed while other threads read the map.
     */
    private val popoverDecoders: ConcurrentHashMap<Int, VideoDecoderSurface>

    internal val _connectionPhase: p_2

    private val connectionPhase: C_2

    private val _showsPairingPinPrompt: p_2

    private val showsPairingPinPrompt: C_2

    private val _hostName: p_2

    private val hostName: C_2

    private val _linkQuality: p_2

    private val linkQuality: C_2

    private val _discoveredPeers: p_2

    private val discoveredPeers: C_2

    private val _isDiscoveringNearby: p_2

    private val isDiscoveringNearby: C_2

    internal val _deviceBook: p_2

    private val deviceBook: C_2

    internal val _probeResults: p_2

    private val probeResults: C_2

    private val _identitySnapshot: p_2

    private val identitySnapshot: C_2

    private val _directOnlyNoRelay: p_2

    private val directOnlyNoRelay: C_2

    private val _savedTargetInput: p_2

    private val savedTargetInput: C_2

    private val _savedPinInput: p_2

    private val savedPinInput: C_2

    internal val _inRemoteWorkspace: p_2

    private val inRemoteWorkspace: C_2

    internal val _remoteApps: p_2

    private val remoteApps: C_2

    private val _appIcons: p_2

    private val appIcons: C_2

    private val _windowTopology: p_2

    private val windowTopology: C_2

    internal val _activeWindowId: p_2

    private val activeWindowId: C_2

    private val _newWindowBanner: p_2

    private val newWindowBanner: C_2

    private val _pendingRemoteTitle: p_2

    private val pendingRemoteTitle: C_2

    private val _pendingRemotePinId: p_2

    private val pendingRemotePinId: C_2

    private val _autoImeOnInputTap: p_2

    private val autoImeOnInputTap: C_2

    private val _popoverReadyIds: p_2

    private val popoverReadyIds: C_2

    internal val _videoStage: p_2

    private val videoStage: C_2

    internal val _videoTelemetry: p_2

    private val videoTelemetry: C_2

    private val _cursorPos: p_2

    private val cursorPos: C_2

    private val _cursorKind: p_2

    private val cursorKind: C_2

    private val _touchMode: p_2

    private val touchMode: C_2

    private val _rightClickArmed: p_2

    private val rightClickArmed: C_2

    private val _videoFitMode: p_2

    private val videoFitMode: C_2

    private val _streamQualityPreset: p_2

    private val streamQualityPreset: C_2

    private val _stickyModifiers: p_2

    private val stickyModifiers: C_2

    private val _remoteBanner: p_2

    private val remoteBanner: C_2

    private val _toastMessage: p_2

    private val toastMessage: C_2

    /**
     * Unlike the fields around it, this one has no same-named read-only partner declared beside
     * it.
     */
    private val _viewportLogicalSize: p_2

    private val _touchFeedback: p_2

    private val touchFeedback: C_2

    private val _homeTab: p_2

    private val homeTab: C_2

    private val _searchQuery: p_2

    private val searchQuery: C_2

    internal val _allowControl: p_2

    private val allowControl: C_2

    private val signer: StudioSigner

    private val _studio: p_2

    private val studio: C_2

    private val enrollment: StudioEnrollment

    /**
     * Drafts are keyed by String, so at most one StudioDraft exists per key.
     */
    private val studioDrafts: MutableMap<String, StudioDraft>

    private val `studioTarget$delegate`: f0_2

    private val _follows: p_2

    private val follows: C_2

    private val _watchedPins: p_2

    private val watchedPins: C_2

    private val _pinThumbnails: p_2

    private val pinThumbnails: C_2

    private val _inAppWatchAlert: p_2

    private val inAppWatchAlert: C_2

    private val _listenSessions: p_2

    private val listenSessions: C_2

    private val _activeListenPinId: p_2

    private val activeListenPinId: C_2

    private val _privacyCurtainEnabled: p_2

    private val privacyCurtainEnabled: C_2

    private val _privacyLockOnExit: p_2

    private val privacyLockOnExit: C_2

    private val _privacyStatusMessage: p_2

    private val privacyStatusMessage: C_2

    private val _virtualDisplayEnabled: p_2

    private val virtualDisplayEnabled: C_2

    internal val _activeAdaptState: p_2

    private val activeAdaptState: C_2

    private val _activeSplitFocus: p_2

    private val activeSplitFocus: C_2

    private val _themeMode: p_2

    private val themeMode: C_2

    private val _appLanguage: p_2

    private val appLanguage: C_2

    private val _updateChannel: p_2

    private val updateChannel: C_2

    internal val _updateUiState: p_2

    private val updateUiState: C_2

    private val _requiredUpdate: p_2

    private val requiredUpdate: C_2

    private val _launchUpdate: p_2

    private val launchUpdate: C_2

    internal val _canUseApp: p_2

    private val canUseApp: C_2

    internal val _autoReconnectLastMac: p_2

    private val autoReconnectLastMac: C_2

    private val _remoteBezelMode: p_2

    private val remoteBezelMode: C_2

    private val _showLaunchIntro: p_2

    private val showLaunchIntro: C_2

    private val _selectedPinId: p_2

    private val selectedPinId: C_2

    private val workspaceDrafts: x_2

    private val workspaceSkills: x_2

    private val _detailTab: p_2

    private val detailTab: C_2

    private val otherUnread: x_2

    internal val _watchRules: p_2

    private val watchRules: C_2

    private val _listenMeta: p_2

    private val listenMeta: C_2

    private val _hostScreenLocked: p_2

    private val hostScreenLocked: C_2

    private val _keepAwakeActive: p_2

    private val keepAwakeActive: C_2

    private val _candidateWindows: p_2

    private val candidateWindows: C_2

    private val _isLoadingCandidates: p_2

    private val isLoadingCandidates: C_2

    internal val _snugSpec: p_2

    private val snugSpec: C_2

    internal val _diagIsRunning: p_2

    private val diagIsRunning: C_2

    internal val _diagProgressText: p_2

    private val diagProgressText: C_2

    internal val _diagReport: p_2

    private val diagReport: C_2

    internal val _diagEvaluated: p_2

    private val diagEvaluated: C_2

    private val `hasHevcDecoder$delegate`: f_2

    /**
     * Only one main decoder exists, in contrast to the per-window map used for popovers.
     */
    private val mainVideoDecoder: VideoDecoderSurface

    // Callback object handed to the native runtime.
    private val nativeListener = object { }

    /**
     * Follows the same pattern as the other pairs: the underscore-named p_2 field with a private
     * C_2 field of the same name.
     */
    private val _selectedEntryId: p_2

    private val selectedEntryId: C_2

    /**
     * Last of the paired fields, declared with its private C_2 partner on the line after it, like
     * the rest.
     */
    private val _windowPreviews: p_2

    private val windowPreviews: C_2
}
