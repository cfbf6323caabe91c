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

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemoteWatchAlertPush
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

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

    private var multicastLock: WifiManager.MulticastLock? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var updateCheckJob: Job? = null
    private var toastClearJob: Job? = null
    private var bannerClearJob: Job? = null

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

    fun onAppResumed() {
        // Nothing runs on resume until the app may be used.
        if (!_canUseApp.value) return
        refreshTailscaleState()

        // If idle with saved devices, probe them again on resume
        if (
            _connectionPhase.value is ConnectionPhase.Idle
            && _scannedPairing.value == null
            && _autoReconnectLastMac.value
            && !userManuallyDisconnected
            && _deviceBook.value.isNotEmpty()
        ) {
            // Cleared before probeSavedDevices so the probe can start another auto-reconnect.
            didTriggerAutoReconnect = false
            probeSavedDevices()
        }
    }

    fun onAppStarted() {
        appIsVisible = true
        startSavedDeviceMonitor()
    }

    fun onAppStopped() {
        appIsVisible = false
        // Cancelled and set to null so a later onAppStarted can start a fresh monitor.
        savedDeviceMonitorJob?.cancel()
        savedDeviceMonitorJob = null
        finishNearbyDiscovery()
    }

    override fun onCleared() {
        // Reuses the stop path so the monitor and nearby discovery end before the rest of the
        // teardown.
        onAppStopped()
        // Closing the queue ends any pending resolve requests before discovery stops.
        nsdResolveQueue.cancel(null)
        stopNsdDiscovery()
        // The lock is released only if held, and a throwing release is swallowed so teardown
        // continues.
        runCatching { if (multicastLock?.isHeld == true) multicastLock?.release() }
        multicastLock = null
        updateCheckJob?.cancel()
        toastClearJob?.cancel()
        bannerClearJob?.cancel()
        networkCallback?.let {
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                runCatching { cm.unregisterNetworkCallback(it) }
            }
        }
        mainVideoDecoder.release()
        popoverDecoders.values.forEach { it.release() }
        popoverDecoders.clear()
        // The runtime is destroyed last, after the decoders, and the handle is zeroed so later
        // calls return early.
        if (runtimeHandle != 0L) {
            OpenUUNativeBridge.nativeDestroyRuntime(runtimeHandle)
            runtimeHandle = 0L
        }
    }

    /**
     * Looks up the window owner's pid from the known app list, using 0 when the bundle or window
     * is not listed.
     */
    internal fun openChat(bundle: String, name: String, windowId: Int) {
        val app = _remoteApps.value.firstOrNull { it.bundleId.equals(bundle, ignoreCase = true) }
        val pid = app?.windows?.firstOrNull { it.windowId == windowId }?.ownerPid ?: 0L
        val target = StudioTarget(bundle, name, windowId, pid)
        // A missing studio state gives a null status, which is not in the list, so the window is
        // refused just like any status other than trusted or untrusted.
        if (!target.valid || !_allowControl.value || _hostScreenLocked.value ||
            _studio.value?.status !in listOf("trusted", "untrusted")
        ) {
            showToast(L10n.t("remote.window_unavailable"))
            return
        }
        setStudioTarget(target)
    }

    internal fun openChatRemote(target: StudioTarget) {
        // Choosing the window already shown, e.g. window 42 of the active bundle while in the
        // workspace, acts as a toggle and only closes it.
        if (_inRemoteWorkspace.value && activeWindowIdAtomic == target.window &&
            _activeAdaptState.value.bundleId.equals(target.bundle, ignoreCase = true)
        ) {
            closeChat()
            return
        }
        val app = target.resolve(_remoteApps.value)
        val pin = _watchedPins.value.firstOrNull { target.matches(it) }
        when {
            app != null -> {
                closeChat()
                openHostApp(app, target.window)
            }
            // With pid 0 and a matching watched pin, the pin path is used instead of an app.
            target.pid == 0L && pin != null -> {
                closeChat()
                openWatchedPinRemote(pin)
            }
            else -> {
                // With nothing to open, the app library is refreshed so a later attempt may find
                // the window.
                requestHostAppLibrary()
                showToast(L10n.t("remote.window_unavailable"))
            }
        }
    }

    fun openFullDesktopFallback() {
        if (runtimeHandle == 0L) return
        _selectedPinId.value = null
        _inAppWatchAlert.value = null
        // catAndle uses a reserved bundle string and window id, and the same pair is passed to
        // nativeStartRemoteSession below.
        val catAndle = RemoteWindowTarget("__openuu_full_desktop__", 0x7FFFFF00)
        awaitRemoteWindow(catAndle, L10n.t("ws.full_desktop_title"))
        // The full desktop uses trackpad input, while watched pins switch to direct touch.
        _touchMode.value = TouchMode.TRACKPAD
        val rc = OpenUUNativeBridge.nativeStartRemoteSession(runtimeHandle, "__openuu_full_desktop__", 0x7FFFFF00)
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }
        // Snap mode is synced as false here and as true for watched pins.
        syncMagneticSnapMode(false)
    }

    fun openHostApp(app: RemoteAppSummary, windowId: Int) {
        if (runtimeHandle == 0L) return
        // Window 0 means no specific window, so no pin can match.
        val pin = if (windowId == 0) {
            null
        } else {
            _watchedPins.value.firstOrNull {
                it.bundleID.equals(app.bundleId, ignoreCase = true) && it.windowId?.toInt() == windowId
            }
        }
        // A pinned window opens through the watched-pin path instead.
        if (pin != null) {
            openWatchedPinRemote(pin)
            return
        }
        // Read-only users cannot launch an app that is only installed or has no window chosen.
        if (!_allowControl.value && (app.isInstalledOnly || windowId == 0)) {
            return
        }
        _selectedPinId.value = null
        if (_allowControl.value) {
            // With control, unread alerts on every pin for this bundle are marked read before
            // opening.
            _watchedPins.value
                .filter { it.bundleID.equals(app.bundleId, ignoreCase = true) && hasUnreadAlerts(it) }
                .forEach { markPinAllRead(it.id) }
        }
        val catAndle = RemoteWindowTarget(app.bundleId, windowId)
        awaitRemoteWindow(catAndle, app.name)
        // For an installed-only app or window 0, action 0 is sent before the session starts.
        if (app.isInstalledOnly || windowId == 0) {
            performAppAction(0, app.bundleId, app.pid.toInt(), windowId)
        }
        val rc = OpenUUNativeBridge.nativeStartRemoteSession(runtimeHandle, app.bundleId, windowId)
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }
        sendCurrentStreamQuality()
    }

    /**
     * Records the entry, pin and tab; the entry is requested from the host only with control and
     * when the live bot's pending list lacks it.
     */
    fun openPinDetail(pinId: String, tab: PrineRenDetailTab, entryId: String?) {
        // When an entry is given, ask the host for it unless the live bot's pending list already holds it.
        _selectedEntryId.value = entryId
        if (entryId != null && _allowControl.value) {
            val bot = _watchRules.value[pinId]?.live?.bot
            val alreadyFetched = bot?.pending?.any { it.id == entryId } == true
            if (!alreadyFetched) {
                sendPrineRenExt(
                    "workspace_read_item",
                    JSONObject().put("pinId", pinId).put("entryId", entryId).toString(),
                )
            }
        }
        _selectedPinId.value = pinId
        _detailTab.value = tab
    }

    fun openWatchedPinRemote(pin: CompanionPinSummary, entryId: String? = null) {
        openWatchedPinRemoteById(pin.id, pin, entryId)
    }

    fun openWatchedPinRemoteById(pinId: String, pinSummary: CompanionPinSummary?, entryId: String?) {
        if (runtimeHandle == 0L) return
        // Falls back to the current pin list; if the pin is still unknown, the target has an empty
        // bundle and window 0.
        val pin = pinSummary ?: _watchedPins.value.firstOrNull { it.id == pinId }
        _selectedPinId.value = pinId
        if (_inAppWatchAlert.value?.pinId == pinId) _inAppWatchAlert.value = null
        val target = RemoteWindowTarget(
            bundleId = pin?.bundleID.orEmpty(),
            windowId = pin?.windowId?.toInt() ?: 0,
        )
        val displayTitle = pin?.let {
            // E.g. appName "Mail" with title "Inbox" gives "Mail - Inbox"; a blank title gives
            // just "Mail".
            if (it.title.isNotBlank()) "${it.appName} - ${it.title}" else it.appName
        }
        awaitRemoteWindow(target, displayTitle, pinId)

        // Remember the pending entry this open is aimed at.
        val liveState = _watchRules.value[pinId]?.live?.bot
        val targetEntryId = entryId
        // A visit is only recorded for a concrete window under control, with a live bot that has a
        // non-blank id.
        if (targetEntryId != null && target.windowId != 0 && _allowControl.value &&
            liveState != null && liveState.id.isNotBlank()
        ) {
            val stillPending = liveState.pending.any { it.id == targetEntryId }
            if (stillPending) {
                pendingVisit = PendingVisit(pinId, target.windowId, liveState.id, targetEntryId)
            }
        }

        // Unread is true if the pin summary, the live pending list or any timeline item reports
        // it.
        val hasUnread = pin?.let(::hasUnreadAlerts) == true ||
            liveState?.pending?.isNotEmpty() == true ||
            _watchRules.value[pinId]?.timelineItems?.any { it.unread == true } == true
        if (_allowControl.value && hasUnread) {
            markPinAllRead(pinId)
        }
        // Ask the host to start the pin's remote session, on a virtual display when enabled.
        val useVirtual = _virtualDisplayEnabled.value
        _touchMode.value = TouchMode.DIRECT_TOUCH
        val rc = OpenUUNativeBridge.nativeSendPrineRenExt(
            runtimeHandle, "start_watch_pin_remote",
            JSONObject()
                .put("pinId", pinId)
                .put("useVirtualDisplay", useVirtual)
                .toString(),
        )
        // Nonzero means the host refused or failed, so snap mode is left unchanged.
        if (rc != 0) {
            showRemoteWindowUnavailable()
            return
        }

        if (target.windowId == 0) {
            // Without a window id, request the app list unless the host already reports windows for the bundle.
            val discovered = _remoteApps.value.any {
                it.bundleId.equals(target.bundleId, ignoreCase = true) && it.windows.isNotEmpty()
            }
            // When the bundle's windows are already known, snap mode is synced without requesting
            // the app list again.
            if (discovered) {
                syncMagneticSnapMode(true)
                return
            }
            OpenUUNativeBridge.nativeRequestAppListEx(runtimeHandle, false)
        }
        syncMagneticSnapMode(true)
    }

    fun performAppAction(action: Int, bundleId: String, pid: Int, windowId: Int) {
        if (runtimeHandle == 0L) return
        if (!_allowControl.value) {
            showToast(L10n.t("ws.adapt_readonly"))
            return
        }
        // A thrown exception counts as failure (-1), so the extension message below is sent as a
        // fallback.
        val rc = runCatching {
            OpenUUNativeBridge.nativeSendAppAction(runtimeHandle, action, bundleId, pid, windowId)
        }.getOrElse { -1 }
        if (rc != 0) {
            sendPrineRenExt(
                "app_library_action",
                JSONObject()
                    .put("action", action)
                    .put("bundleId", bundleId)
                    .put("pid", pid)
                    .put("windowId", windowId)
                    .toString(),
            )
        }
        // For any action other than 0, the app library is requested again after 350 ms.
        if (action != 0) {
            // Refresh the host's app library shortly after a non-default action.
            viewModelScope.launch {
                delay(350L)
                requestHostAppLibrary(true)
            }
        }
    }

    /**
     * Passes the last stored window for the bundle, 0 if none, plus the window ids of its watched
     * pins, to the three-argument overload.
     */
    fun preferredWindow(app: RemoteAppSummary): Int =
        preferredWindow(
            app,
            prefs.getInt(lastWindowKey(app.bundleId), 0),
            _watchedPins.value
                .filter { it.bundleID.equals(app.bundleId, ignoreCase = true) }
                .mapNotNull { it.windowId?.toInt() },
        )
}
