/*
 * Connects the app's UI state to a native runtime reached through OpenUUNativeBridge, using a
 * handle that must be non-zero before any native call. It finds nearby peers by merging the native
 * peer list with NSD results and probes saved devices for reachability. It also pushes clipboard
 * text and drives remote app windows (close, previews, resize, keyframes) and listen sessions,
 * mostly as JSON messages sent through sendPrineRenExt. UI-facing state lives in MutableStateFlow
 * fields, and user choices are saved in the "skybridge" SharedPreferences file.
 */
package ren.onekb.openuu

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    private val prefs: SharedPreferences =
        application.getSharedPreferences("skybridge", Context.MODE_PRIVATE)
    /**
     * Zero means no native runtime is attached; most methods below return early in that case.
     */
    private var runtimeHandle = 0L
    private var appIsVisible = false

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

    /**
     * Zero stands for "no previous window", matching the non-zero checks in
     * returnToPreviousWindow.
     */
    private var previousWindowId = 0

    /**
     * Holds the random request ID of the latest preview request; each new request replaces it.
     */
    private var previewRequest: String? = null

    private var nearbyDiscoveryJob: kotlinx.coroutines.Job? = null

}
