/*
 * Holds the UI state of a remote-control client as a set of MutableStateFlow fields. That state
 * covers the saved device book, probe results, connection phase, remote window topology, banners,
 * studio drafts and update progress. Calls into the native runtime go through runtimeHandle, and a
 * value of 0L means no runtime exists, so monitors and diagnosis cancellation do nothing then. A
 * successful connection merges the native identity JSON into the pending device entry and persists
 * it. Window activation, banners and NSD discovery guard against duplicate or stale requests so
 * that repeated calls are harmless.
 */
package ren.onekb.openuu

import androidx.lifecycle.ViewModel
import snug.SnugSyncSpec

class OpenUUViewModel : ViewModel() {
    /**
     * The id of the remote window in focus; activateWindow treats 0 as the monitor view rather
     * than a window.
     */
    @Volatile private var activeWindowIdAtomic = 0
    /**
     * The drag target is reset to 0 and 0f whenever another window is activated.
     */
    private var dragTargetWindowId: Int = 0
    private var diagnosticTarget: String = ""
    private var diagnosticPin: String = ""
    /**
     * The device entry being connected; storeSuccessfulConnection does nothing while this is null.
     */
    private var pendingConnection: DeviceBookEntry? = null
    private var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null
    private var nsdManager: NsdManager? = null
    private lateinit var appContext: Context
    private lateinit var prefs: SharedPreferences
    private lateinit var deviceBookRepo: DeviceBookRepository
    /**
     * A scanned entry that is not yet stored in the device book; changeConnectionMode edits it in
     * memory instead of upserting it.
     */
    private val _scannedPairing = MutableStateFlow<DeviceBookEntry?>(null)
    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    private val _deviceBook = MutableStateFlow<List<DeviceBookEntry>>(emptyList())
    private val _probeResults = MutableStateFlow<Map<String, DeviceProbeResult>>(emptyMap())
    private val _savedTargetInput = MutableStateFlow("")
    private val _savedPinInput = MutableStateFlow("")
    private val _inRemoteWorkspace = MutableStateFlow(false)
    private val _allowControl = MutableStateFlow(false)
    /**
     * Drafts keyed by string; updateStudio clears, resets or updates them depending on how the
     * studio state changed.
     */
    private val studioDrafts = mutableMapOf<String, StudioDraft>()
    private val _privacyLockOnExit = MutableStateFlow(true)
    private val _virtualDisplayEnabled = MutableStateFlow(false)
    private val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    private val _updateUiState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    private val _snugSpec = MutableStateFlow(SnugSyncSpec())
    private val _diagIsRunning = MutableStateFlow(false)
    private val _diagProgressText = MutableStateFlow("")
    private var appIsVisible = false
    @Volatile private var didTriggerAutoReconnect = false
    /**
     * 0L means no native runtime, and native calls and the saved-device monitor are skipped then.
     */
    private var runtimeHandle = 0L
    private lateinit var mainVideoDecoder: VideoDecoderSurface

    private fun startNsdDiscoveryIfNeeded() {
        // A non-null listener means discovery is already registered, so a second call does not
        // register twice.
        if (nsdDiscoveryListener != null) return
        runCatching {
            // runCatching is inline, so this return leaves the whole method when no NsdManager is
            // available, without setting a listener.
            val manager = nsdManager ?: (appContext.getSystemService(Context.SERVICE_DISCOVERY_SERVICE) as? NsdManager)
                ?: return
            nsdManager = manager
            val listener = object : NsdManager.DiscoveryListener {
                override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                }

                override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
                }

                override fun onDiscoveryStarted(serviceType: String) {
                }

                override fun onDiscoveryStopped(serviceType: String) {
                }

                override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                }

                override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                }
            }
            // The listener is stored before discoverServices so that onFailure can reset it if
            // registration throws.
            nsdDiscoveryListener = listener
            manager.discoverServices("_openuu._udp.", NsdManager.PROTOCOL_DNS_SD, listener)
        }.onFailure {
            nsdDiscoveryListener = null
            Log.w("PrineRenVM", "NSD discovery init failed", it)
        }
    }

}
