/*
 * Keeps a device connection and its remote-window video state in state flows, and drives a native
 * runtime through OpenUUNativeBridge with runtimeHandle, which must be nonzero before any call.
 * beginConnection checks a device entry, records the target and PIN, and asks the native side to
 * connect, reporting each failure as a localized ConnectionPhase.Error. awaitRemoteWindow records
 * a pending window target and starts a timeout. beginVideoStartup resets the shared decoder under
 * videoRouteLock and schedules keyframe requests until the stream reports ready.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.diag.ConnectionDebugLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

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
    private var layoutWait: Job? = null
    private var multicastLock: WifiManager.MulticastLock? = null
    private var pendingConnection: DeviceBookEntry? = null
    private var pendingWindowTarget: RemoteWindowTarget? = null
    private var pendingWindowTimeout: Job? = null
    /**
     * Zero means there is no native runtime: applyNetworkPreference then sends nothing, and
     * beginConnection fails with pair.connection_failed.
     */
    private var runtimeHandle = 0L
    private var startupRetry: Job? = null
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
            virtualDisplay = target.windowId != 2147483392 && _virtualDisplayEnabled.value,
        )
        _inRemoteWorkspace.value = true
        // 10 秒内远程窗口仍未出现时提示不可用
        pendingWindowTimeout = viewModelScope.launch {
            delay(10_000)
            showRemoteWindowUnavailable()
        }
    }

    private fun beginConnection(entry: DeviceBookEntry, source: String?, usedTimeoutRetry: Boolean = false) {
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
                " directOnly=${_directOnlyNoRelay.value} ${connectionDebugLog.contextSummary()}",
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

    private fun canRetryLocalPairing(entry: DeviceBookEntry): Boolean {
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
}

/**
 * Log tag used by the warnings in this view model.
 */
private const val TAG = "PrineRenVM"
