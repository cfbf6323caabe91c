/*
 * Holds the remote-control screen state as private state flows and drives a native runtime through
 * OpenUUNativeBridge, addressed by runtimeHandle. Opening a remote window (full desktop, a host
 * app window or a watched pin) follows one path: check the handle and control permission, update
 * selection and alert state, call awaitRemoteWindow, then ask the native side to start the session
 * and show the unavailable message on a nonzero return code. The app lifecycle hooks start and
 * stop the saved-device monitor and nearby discovery. onCleared tears down discovery, locks,
 * callbacks, decoders and finally the native runtime.
 */
package ren.onekb.openuu

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext: Context = application.applicationContext
    private val prefs: SharedPreferences
    private val nsdResolveQueue: Channel<NsdServiceInfo>

    /**
     * Created by startSavedDeviceMonitor and cancelled and nulled in onAppStopped, so the monitor
     * only runs while the app is visible.
     */
    private var savedDeviceMonitorJob: Job? = null
    private var appIsVisible = false

    /**
     * Read in openChatRemote to tell whether the requested window is the one already shown, which
     * closes it instead of reopening.
     */
    @Volatile
    private var activeWindowIdAtomic: Int = 0

    /**
     * Cleared on resume before probing saved devices, so the probe can trigger another
     * auto-reconnect.
     */
    @Volatile
    private var didTriggerAutoReconnect: Boolean = false

    /**
     * While true, onAppResumed skips probing saved devices.
     */
    @Volatile
    private var userManuallyDisconnected: Boolean = false

    /**
     * Set by openWatchedPinRemoteById only when the requested entry is still in the live bot's
     * pending list.
     */
    private var pendingVisit: PendingVisit? = null
    /**
     * Zero means there is no native runtime; most entry points return early on zero, and onCleared
     * resets it to zero after destroying the runtime.
     */
    private var runtimeHandle: Long = 0L

    /**
     * Keyed by Int; every decoder is released and the map cleared in onCleared.
     */
    private val popoverDecoders: ConcurrentHashMap<Int, VideoDecoderSurface>
    private val mainVideoDecoder: VideoDecoderSurface

    private val _scannedPairing: MutableStateFlow<Any?>
    private val _connectionPhase: MutableStateFlow<ConnectionPhase>
    private val _deviceBook: MutableStateFlow<List<Any>>
    private val _inRemoteWorkspace: MutableStateFlow<Boolean>
    private val _remoteApps: MutableStateFlow<List<RemoteAppSummary>>
    private val _touchMode: MutableStateFlow<TouchMode>
    private val _allowControl: MutableStateFlow<Boolean>
    private val _studio: MutableStateFlow<StudioState?>
    private val _watchedPins: MutableStateFlow<List<CompanionPinSummary>>
    private val _inAppWatchAlert: MutableStateFlow<RemoteWatchAlertPush?>
    private val _virtualDisplayEnabled: MutableStateFlow<Boolean>
    private val _activeAdaptState: MutableStateFlow<PrineRenAdaptState>
    private val _canUseApp: MutableStateFlow<Boolean>
    private val _autoReconnectLastMac: MutableStateFlow<Boolean>
    private val _selectedPinId: MutableStateFlow<String?>
    private val _detailTab: MutableStateFlow<PrineRenDetailTab>
    private val _watchRules: MutableStateFlow<Map<String, PrineRenWatchRuleState>>
    private val _hostScreenLocked: MutableStateFlow<Boolean>
    private val _selectedEntryId: MutableStateFlow<String?>

}
