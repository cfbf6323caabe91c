/*
 * Keeps the UI state for a remote-desktop session in state flows and turns user actions into
 * commands, sent either through sendPrineRenExt or directly to OpenUUNativeBridge using
 * runtimeHandle. A runtimeHandle of 0 means there is no native runtime, so the native-facing
 * methods return early. Snug viewport settings follow one pattern: copy a new SnugSpec into
 * _snugSpec, persist the changed field to prefs, then call syncSnugViewport. Window switching
 * reads activeWindowIdAtomic and pendingWindowTarget, and records the window it left in
 * previousWindowId.
 */
package ren.onekb.openuu

import androidx.lifecycle.ViewModel

class OpenUUViewModel : ViewModel() {
    private lateinit var prefs: SharedPreferences
    private lateinit var deviceBookRepo: DeviceBookRepository
    private lateinit var connectionDebugLog: ConnectionDebugLog
    /**
     * Set by startTargetLinkDiagnosis from the trimmed input, and cleared again when the native
     * side rejects the request.
     */
    private var diagnosticTarget = ""
    private var diagnosticPin = ""

    private lateinit var _connectionPhase: MutableStateFlow<ConnectionPhase>
    private lateinit var _deviceBook: MutableStateFlow<List<DeviceBookEntry>>
    private lateinit var _directOnlyNoRelay: MutableStateFlow<Boolean>
    private lateinit var _inRemoteWorkspace: MutableStateFlow<Boolean>
    private lateinit var _remoteApps: MutableStateFlow<List<RemoteAppSummary>>
    private lateinit var _windowTopology: MutableStateFlow<List<WindowTopologyItem>>
    private lateinit var _activeWindowId: MutableStateFlow<Int>
    private lateinit var _toastMessage: MutableStateFlow<String?>
    private lateinit var _allowControl: MutableStateFlow<Boolean>
    @Volatile private var activeWindowIdAtomic: Int = 0
    private var previousWindowId = 0
    private lateinit var _activeAdaptState: MutableStateFlow<PrineRenAdaptState>
    private lateinit var _remoteBezelMode: MutableStateFlow<RemoteBezelMode>
    private lateinit var _hostScreenLocked: MutableStateFlow<Boolean>
    private lateinit var _keepAwakeActive: MutableStateFlow<Boolean>
    private lateinit var _snugSpec: MutableStateFlow<SnugSpec>
    private lateinit var _diagIsRunning: MutableStateFlow<Boolean>
    private lateinit var _diagProgressText: MutableStateFlow<String>

    private var runtimeHandle: Long = 0

    private var studioSerial: Long = 0
    private lateinit var signer: StudioSigner
    private lateinit var _studio: MutableStateFlow<StudioState?>
    private lateinit var studioDrafts: MutableMap<String, StudioDraft>

}
