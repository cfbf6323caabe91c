/*
 * Holds the state of a remote session as state flows and talks to the native runtime through
 * OpenUUNativeBridge, using runtimeHandle as the session key; every native call shown first checks
 * that the handle is non-zero. The private helpers shown here do several jobs: they push stream
 * quality settings, reconnect when the network returns, release drags, move focus between remote
 * windows, request keyframes, resolve peers found over NSD, route watch notifications and send
 * clipboard text. Focus changes all go through setRemoteFocus, which releases any held drag before
 * it switches the active window. The reset helpers clear this shared state together.
 */
package ren.onekb.openuu

import androidx.lifecycle.ViewModel

class OpenUUViewModel(private val appContext: Context) : ViewModel() {
    /**
     * Keys read here are "pending_pairing_json" and "last_connected_device_id"; when a key is
     * missing, its default "" stands for no value.
     */
    private val prefs: SharedPreferences

    /**
     * 0 means no native runtime; native sends are skipped while it is 0.
     */
    private var runtimeHandle: Long = 0L

    private val _connectionPhase: MutableStateFlow<ConnectionPhase>
    private val _linkQuality: MutableStateFlow<ControlEvent.LinkQuality>
    private val _identitySnapshot: MutableStateFlow<IdentitySnapshot>

    private val _inRemoteWorkspace = MutableStateFlow(false)

    private val _remoteApps = MutableStateFlow<List<RemoteApp>>(emptyList())
    private val _activeWindowId = MutableStateFlow(0)

    private val _newWindowBanner = MutableStateFlow<NewWindowBanner?>(null)
    private val _touchFeedback: MutableStateFlow<TouchFeedback?>

    private val _streamQualityPreset = MutableStateFlow(StreamQualityPreset.Balanced)
    /**
     * When true, sendCurrentStreamQuality passes true as its last argument, just as it does when
     * no HEVC decoder is present.
     */
    private var hevcFailedThisSession: Boolean = false

    /**
     * Passed as the modifier argument of mouse events; reset to 0 when a drag is released or focus
     * moves.
     */
    private val _stickyModifiers = MutableStateFlow(0)

    // Remote windows and drag state
    /**
     * Decoders here are released in resetRemoteWindowState before the map is cleared.
     */
    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()
    /**
     * 0 means no drag is held; releaseRemoteDrag checks this before sending a release.
     */
    private var dragTargetWindowId: Int = 0

    /**
     * setRemoteFocus drops this once focus moves to a different window.
     */
    private var pendingVisit: PendingVisit? = null

    /**
     * Kept until selectPendingRemoteWindow finds a matching window in the topology.
     */
    private var pendingWindowTarget: RemoteWindowTarget? = null

    // Watch rule state keyed by pin id
    private val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    /**
     * Kept until a connection exists; resolveWatchNotification consumes it.
     */
    private var pendingWatchTarget: WatchTarget? = null

    // Hash of the clipboard text that was sent last

    /**
     * Set only when registration succeeded.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    // ---- NSD discovery on the local network ----
    private var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null
    /**
     * Keyed by service name, so resolving the same service again replaces its entry rather than
     * adding a duplicate.
     */
    private val nsdPeersMap = mutableMapOf<String, DiscoveredPeer>()

    private fun registerNetworkObserver() {
        val cm = appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Reconnects only when all three hold: the phase is Reconnecting, no pairing is
                // pending and a last device id is stored.
                if (_connectionPhase.value == ConnectionPhase.Reconnecting &&
                    prefs.getString("pending_pairing_json", "") == "" &&
                    prefs.getString("last_connected_device_id", "") != ""
                ) {
                    reconnectLastDevice()
                }
            }
        }
        // If registration throws, networkCallback stays null.
        runCatching {
            cm.registerDefaultNetworkCallback(cb)
            networkCallback = cb
        }
    }

}
