/*
 * Keeps a device connection and its remote-window video state in state flows, and drives a native
 * runtime through OpenUUNativeBridge with runtimeHandle, which must be nonzero before any call.
 * beginConnection checks a device entry, records the target and PIN, and asks the native side to
 * connect, reporting each failure as a localized ConnectionPhase.Error. awaitRemoteWindow records
 * a pending window target and starts a timeout. beginVideoStartup resets the shared decoder under
 * videoRouteLock and schedules keyframe requests until the stream reports ready.
 */
package ren.onekb.openuu

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Volatile so that readers on other threads see the window id written in beginVideoStartup;
     * the retry coroutine compares it with its own window id and stops once another window has
     * taken over.
     */
    @Volatile
    private var activeWindowIdAtomic = 0
    /**
     * Holds the value returned by mainVideoDecoder.resetStream, and is set under videoRouteLock
     * each time video starts.
     */
    private var decoderGeneration = 0L
    @Volatile
    private var didTriggerAutoReconnect = false
    /**
     * Zero means there is no native runtime: applyNetworkPreference then sends nothing, and
     * beginConnection fails with pair.connection_failed.
     */
    private var runtimeHandle = 0L
    /**
     * Overwritten from beginConnection's parameter on every attempt that gets past the phase
     * check.
     */
    private var usedTimeoutRetry = false
    @Volatile
    private var userManuallyDisconnected = false
    private val appContext: Context
    private val connectionDebugLog: ConnectionDebugLog
    /**
     * lastConnectTarget and lastConnectPin are written only after an entry passes every check in
     * beginConnection.
     */
    private var lastConnectTarget: String? = null
    private var lastConnectPin: String? = null
    private val _connectionSource: MutableStateFlow<String?>
    /**
     * Guards the decoder reset, window id, stage and telemetry so that they change together as one
     * step.
     */
    private val videoRouteLock: Any
    private val _connectionPhase: MutableStateFlow<ConnectionPhase>
    private val _showsPairingPinPrompt: MutableStateFlow<Boolean>
    private val _identitySnapshot: MutableStateFlow<IdentitySnapshot>
    private val _directOnlyNoRelay: MutableStateFlow<Boolean>
    private val _inRemoteWorkspace: MutableStateFlow<Boolean>
    private val _pendingRemoteTitle: MutableStateFlow<String?>
    private val _pendingRemotePinId: MutableStateFlow<String?>
    private val _videoStage: MutableStateFlow<String>
    private val _videoTelemetry: MutableStateFlow<VideoTelemetry>
    private val _virtualDisplayEnabled: MutableStateFlow<Boolean>
    private val _activeAdaptState: MutableStateFlow<PrineRenAdaptState?>
    private val _activeSplitFocus: MutableStateFlow<PrineRenSplitFocus>
    private val mainVideoDecoder: VideoDecoderSurface

}
