/*
 * Holds the session state for a remote-control client: pairing, connecting, update gating and
 * keyboard input, each exposed as a MutableStateFlow. Every way to connect (a typed target, a
 * saved device book entry, a discovered nearby peer or a scanned QR code) finds or builds a
 * DeviceBookEntry and passes it to beginConnection with a source tag. Update checks run in
 * viewModelScope and save any required update in shared preferences. A required update blocks the
 * app and disconnects, and every check ends by calling continueLaunchIfAllowed. IME text is split
 * into plain chunks and special key taps for the native runtime, and is only sent while control is
 * allowed and video is ready.
 */
package ren.onekb.openuu

import app.update.UpdateUiState

class OpenUUViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val appContext = application.applicationContext
    private val prefs = appContext.getSharedPreferences("openuu_session", Context.MODE_PRIVATE)
    /**
     * Native runtime created when the view model is built; commitImeText treats a handle of 0 as
     * having no runtime and drops the input.
     */
    private var runtimeHandle: Long = NativeLib.initRuntime(appContext)
    private val connectionDebugLog = ConnectionDebugLog(appContext)

    /**
     * Volatile so that reads on any thread see the latest value; 0 means there is no active
     * window, and commitImeText then drops the input.
     */
    @Volatile
    private var activeWindowIdAtomic: Int = 0

    /**
     * connectWithScannedQr sets this before parsing, so it is set even when the scanned text is
     * then rejected.
     */
    @Volatile
    private var didTriggerAutoReconnect = false

    private val _connectionSource = MutableStateFlow("manual")
    private val _scannedPairing = MutableStateFlow<DeviceBookEntry?>(null)
    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    private val _deviceBook = MutableStateFlow(emptyList<DeviceBookEntry>())
    private val _identitySnapshot = MutableStateFlow(
        IdentitySnapshot(
            deviceId = "",
            displayName = "",
            publicKeyFingerprint = "",
            deviceCode = "",
            tailscaleReady = false,
            lanReady = true,
            trustedPeers = emptyList(),
            currentPairCode = "",
            currentPairPin = "",
        ),
    )
    private val _videoStage = MutableStateFlow("")
    private val _touchFeedback = MutableStateFlow<TouchFeedback?>(null)
    private val _allowControl = MutableStateFlow(false)
    private val _updateChannel = MutableStateFlow(UpdateInstaller.defaultUpdateChannel(BuildConfig.UPDATE_CHANNEL))
    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    private val _requiredUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    /**
     * The properties above are set up in order, so _requiredUpdate is still null here; the app
     * starts usable and pendingUpdate starts null.
     */
    private val _canUseApp = MutableStateFlow(_requiredUpdate.value == null)
    private var pendingUpdate: UpdateReleaseInfo? = _requiredUpdate.value
    private var startupCheckComplete = false
    private val _windowPreviews = MutableStateFlow<Map<Long, Bitmap>>(emptyMap())

    companion object {
        private const val REQUIRED_UPDATE_KEY = "required_update"
    }

    /**
     * Runs on the IO dispatcher. A disabledReason gives a failed result without any network call,
     * and any exception becomes ok = false with its message or a fixed fallback text.
     */
    internal suspend fun checkNetworkOperations(settings: NetworkOperationsSettings): NetworkOperationsTestResult =
        withContext(Dispatchers.IO) {
            runCatching {
                val health = settings.disabledReason()?.let {
                    NetworkOperationsService.HealthResult(
                        ok = false,
                        message = it,
                    )
                } ?: NetworkOperationsService.health(settings.healthUrl())
                NetworkOperationsTestResult(
                    ok = health.ok,
                    message = health.message,
                )
            }.getOrElse { error ->
                NetworkOperationsTestResult(
                    ok = false,
                    message = error.message ?: "NO test failed",
                )
            }
        }

        // Sends the buffered plain text as one chunk and clears the buffer.
        fun flushChunk() {
            if (buffer.isEmpty()) return
            NativeLib.langCommitKeys(
                runtimeHandle,
                windowId = windowId,
                text = buffer.toString(),
                flags = 0,
            )
            buffer.clear()
        }

}
