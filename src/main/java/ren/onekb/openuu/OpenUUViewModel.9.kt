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

import android.content.Context
import android.content.SharedPreferences
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import android.view.Surface
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import snug.SnugSyncSpec
import app.update.UpdateState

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
    private var dragTargetRelX: Float = 0f
    private var dragTargetRelY: Float = 0f
    private var diagnosticTarget: String = ""
    private var diagnosticPin: String = ""
    /**
     * The device entry being connected; storeSuccessfulConnection does nothing while this is null.
     */
    private var pendingConnection: DeviceBookEntry? = null
    private var bannerClearJob: Job? = null
    private var nsdDiscoveryListener: NsdManager.DiscoveryListener? = null
    private var nsdManager: NsdManager? = null
    private var savedDeviceMonitorJob: Job? = null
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
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    private val _newWindowBanner = MutableStateFlow<NewWindowFollowBanner?>(null)
    private val _remoteBanner = MutableStateFlow<RemoteNotificationBanner?>(null)
    private val _allowControl = MutableStateFlow(false)
    private val _studio = MutableStateFlow<StudioState?>(null)
    /**
     * Drafts keyed by string; updateStudio clears, resets or updates them depending on how the
     * studio state changed.
     */
    private val studioDrafts = mutableMapOf<String, StudioDraft>()
    private var pendingWindowTarget: RemoteWindowTarget? = null
    private var studioSerial: Long = 0L
    private val _privacyCurtainEnabled = MutableStateFlow(false)
    private val _privacyLockOnExit = MutableStateFlow(true)
    private val _virtualDisplayEnabled = MutableStateFlow(false)
    private val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    private val _updateUiState = MutableStateFlow<UpdateState>(UpdateState.Idle)
    private val _keepAwakeActive = MutableStateFlow(false)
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
            OpenUUNativeBridge.nativeGetIdentityJson(runtimeHandle)
        )
        // The trusted peer is the one whose deviceId matches the native runtime's last connected
        // peer.
        val trustedPeer = peerDetails.trustedPeers.firstOrNull {
            it.deviceId == peerDetails.lastConnectedPeer
        }
        // Blank native values fall back to the pending entry's remoteDeviceId and deviceCode.
        val updated = pending.copy(
            lastConnectedPeerId = deviceId,
            remoteDeviceId = peerDetails.lastConnectedPeer.ifBlank { pending.remoteDeviceId },
            deviceCode = trustedPeer?.deviceCode.orEmpty().ifBlank { pending.deviceCode },
            lastConnectedAt = System.currentTimeMillis()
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
            setStudioTarget(null)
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

    fun changeConnectionMode(entry: DeviceBookEntry, mode: ConnectionMode, tailscale: String?) {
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

}
