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

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.diag.ConnectionDebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.update.UpdateInstaller
import app.update.UpdateReleaseInfo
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
    private val _stickyModifiers = MutableStateFlow(0)
    private val _touchFeedback = MutableStateFlow<TouchFeedback?>(null)
    private val _allowControl = MutableStateFlow(false)
    private val _updateChannel = MutableStateFlow(UpdateInstaller.defaultUpdateChannel(BuildConfig.UPDATE_CHANNEL))
    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    private val _requiredUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    private val _launchUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    private var pendingWindowTarget: RemoteWindowTarget? = null
    /**
     * The properties above are set up in order, so _requiredUpdate is still null here; the app
     * starts usable and pendingUpdate starts null.
     */
    private val _canUseApp = MutableStateFlow(_requiredUpdate.value == null)
    private var pendingUpdate: UpdateReleaseInfo? = _requiredUpdate.value
    private var updateCheckJob: Job? = null
    private var startupCheckComplete = false
    private val _selectedPinId = MutableStateFlow<String?>(null)
    private val _selectedEntryId = MutableStateFlow<String?>(null)
    private val _windowPreviews = MutableStateFlow<Map<Long, Bitmap>>(emptyMap())
    private var previewRequest: String? = null

    companion object {
        private const val REQUIRED_UPDATE_KEY = "required_update"
    }

    /**
     * Does nothing while updateIsBusy() reports true. Startup checks leave out beta releases,
     * while manual checks include them.
     */
    fun checkForUpdates(startup: Boolean) {
        if (updateIsBusy()) return
        _updateUiState.value = UpdateUiState.Checking
        // The channel is read before launching, so a channel change during the check does not
        // affect this request.
        val channel = _updateChannel.value
        updateCheckJob = viewModelScope.launch {
            UpdateInstaller.check(
                context = appContext,
                channel = channel,
                includeBeta = !startup,
            ).onSuccess { update ->
                pendingUpdate = update
                // An update carrying a required reason blocks the app until installed.
                val required = update.takeIf { it?.requiredReason != null }
                _requiredUpdate.value = required
                if (required != null) {
                    // The required update is written with commit(), which writes synchronously;
                    // clearing it below uses the asynchronous apply().
                    prefs.edit().putString(REQUIRED_UPDATE_KEY, UpdateInstaller.json.encodeToString(UpdateReleaseInfo.serializer(), required)).commit()
                    // Disconnects only when the app goes from usable to blocked, so later checks
                    // that report the same required update do not disconnect again.
                    val wasUsable = _canUseApp.value
                    _canUseApp.value = false
                    if (wasUsable) {
                        disconnect()
                    }
                } else {
                    prefs.edit().remove(REQUIRED_UPDATE_KEY).apply()
                }
                if (startup) {
                    // Only a startup check sets the launch prompt, and only for an optional
                    // update; a required update leaves it null.
                    _launchUpdate.value = update.takeIf { it != null && required == null }
                }
                _updateUiState.value = update?.let { UpdateUiState.UpdateAvailable(it) }
                    ?: UpdateUiState.UpToDate(UpdateInstaller.currentBuildNumber())
            }.onFailure {
                // On failure, falls back to the required update recorded by an earlier successful
                // check, if there is one.
                pendingUpdate = _requiredUpdate.value
                // A failed startup check with nothing required stays Idle and shows no error; a
                // manual check, or one with a pending required update, shows Failed.
                _updateUiState.value = if (startup && pendingUpdate == null) {
                    UpdateUiState.Idle
                } else {
                    UpdateUiState.Failed(L10n.t("update.check_unavailable"))
                }
            }
            if (startup) {
                startupCheckComplete = true
            }
            // Runs after both success and failure, and only after startupCheckComplete has been
            // set for startup checks.
            continueLaunchIfAllowed()
        }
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

    fun connectSmart(target: String, pin: String, mode: ConnectionMode = ConnectionMode.PRINEREN) {
        val cleanTarget = DeviceBookRepository.sanitizeTargetForUse(target)
        val code = DeviceBookRepository.extractNineDigitCode(cleanTarget)
        // In PRINEREN mode a saved entry matches on the cleaned target or, when a code was found,
        // on its device code; other modes match only on tailscaleAddress.
        val saved = _deviceBook.value.firstOrNull { entry ->
            when (mode) {
                ConnectionMode.PRINEREN -> entry.target == cleanTarget || (code.isNotBlank() && entry.deviceCode == code)
                else -> entry.tailscaleAddress == cleanTarget
            }
        }
        val base = saved ?: DeviceBookEntry(
            id = "",
            name = cleanTarget,
            target = cleanTarget,
            deviceCode = code,
        )
        // A blank pin falls back to the saved one: with pin "  " and savedPin "1234" the entry
        // uses "1234".
        val resolvedPin = pin.trim().ifBlank { base.savedPin }
        val entry = base.copy(
            savedPin = resolvedPin,
            connectionMode = mode,
            prineRenAvailable = if (saved == null) {
                // A new entry is marked as PrineRen-capable only when it is connected in PRINEREN
                // mode; a saved entry keeps its existing flag.
                mode == ConnectionMode.PRINEREN
            } else {
                base.prineRenAvailable
            },
            tailscaleAddress = if (mode == ConnectionMode.TAILSCALE) cleanTarget else base.tailscaleAddress,
            lanAddress = base.lanAddress,
        )
        beginConnection(entry, source = "manual")
    }

    fun connectToDeviceBookEntry(entry: DeviceBookEntry) {
        val source = when {
            // Tagged as "scan" when the entry is the last scanned pairing; otherwise the source is
            // the entry id.
            _scannedPairing.value?.id == entry.id -> "scan"
            else -> entry.id
        }
        beginConnection(entry, source = source)
    }

    fun connectToDiscoveredPeer(peer: DiscoveredPeer, pin: String) {
        // Uses the first address that does not look like a Tailscale address as the LAN address,
        // or empty if there is none.
        val lanAddress = peer.addresses.firstOrNull { !it.looksLikeTailscaleAddress() }.orEmpty()
        val deviceCode = peer.deviceCode
        // Only a nine-character code is used as the target. A code such as "12345" falls through
        // to the LAN address, then to endpointId.
        val discoveredCode = deviceCode.takeIf { it.length == 9 }.orEmpty()
        // Matches on device id, or on device code for saved entries that have no id. A match
        // reconnects to the saved entry and ignores the pin argument.
        val existing = _deviceBook.value.firstOrNull { saved ->
            saved.remoteDeviceId == peer.deviceId ||
                (saved.remoteDeviceId.isBlank() && deviceCode.isNotBlank() && saved.deviceCode == deviceCode)
        }
        if (existing != null) {
            connectToDeviceBookEntry(existing)
            return
        }
        val entry = DeviceBookEntry(
            id = "",
            name = peer.deviceName,
            target = discoveredCode.ifBlank { lanAddress.ifBlank { peer.endpointId } },
            port = peer.port,
            savedPin = pin,
            remoteDeviceId = peer.deviceId,
            deviceCode = deviceCode,
            lanAddress = lanAddress,
        )
        beginConnection(entry, source = "nearby:${peer.deviceId}")
    }

    fun connectWithScannedQr(rawQrText: String, autoConnect: Boolean) {
        // Ignored while a connection is in progress or already established.
        if (_connectionPhase.value.isConnected || _connectionPhase.value.isConnecting) return
        didTriggerAutoReconnect = true
        val payload = PrineRenPairUri.parse(rawQrText)
        if (payload == null) {
            if (rawQrText.trim().startsWith("openuu://")) {
                connectSmart(rawQrText, "")
            } else {
                connectionDebugLog.log("扫码内容无法识别")
                showToast(L10n.t("pair.scan_prompt"))
            }
            return
        }
        val code = DeviceBookRepository.extractNineDigitCode(payload.code)
        // The Tailscale address comes from the ts field, or failing that from lan when that looks
        // like a Tailscale address.
        val tailscaleAddress = payload.ts.ifBlank { payload.lan.takeIf { it.looksLikeTailscaleAddress() }.orEmpty() }
        val hasPrineRenTarget = payload.prineRenTarget.isNotBlank()
        // At least one route, a PrineRen target or a Tailscale address, is needed to pair.
        if (!hasPrineRenTarget && tailscaleAddress.isBlank()) {
            showToast(L10n.t("pair.scan_prompt"))
            return
        }
        val existing = _deviceBook.value.firstOrNull { saved ->
            val deviceMatch = payload.deviceId.isNotBlank() && saved.remoteDeviceId == payload.deviceId
            // Code and address matches only count when one side has no device id.
            val deviceIdMissing = payload.deviceId.isBlank() || saved.remoteDeviceId.isBlank()
            val codeMatch = deviceIdMissing && code.isNotBlank() && saved.deviceCode == code
            val legacyTailscaleMatch = deviceIdMissing && code.isBlank() && tailscaleAddress.isNotBlank() && saved.tailscaleAddress == tailscaleAddress && payload.port == saved.port
            deviceMatch || codeMatch || legacyTailscaleMatch
        }
        // A payload whose PrineRen target is just its LAN address, with no code and no Tailscale
        // address, is legacy; its device code is then cleared.
        val legacyTailscale = hasPrineRenTarget && payload.prineRenTarget == payload.lan && code.isBlank() && tailscaleAddress.isBlank()
        // With no PrineRen target, the mode is TAILSCALE. With both routes, the saved mode is kept,
        // defaulting to PRINEREN; with only a PrineRen target, the mode is PRINEREN.
        val mode = when {
            !hasPrineRenTarget -> ConnectionMode.TAILSCALE
            tailscaleAddress.isNotBlank() -> existing?.connectionMode ?: ConnectionMode.PRINEREN
            else -> ConnectionMode.PRINEREN
        }
        val base = existing ?: DeviceBookEntry(
            id = "",
            name = payload.name.ifBlank { L10n.t("pair.computer") },
            target = payload.prineRenTarget.ifBlank { code },
        )
        // Fields from the payload win, and blank payload fields fall back to the saved entry. The
        // LAN address is kept only when a PrineRen target exists and the address is not a Tailscale
        // one.
        val entry = base.copy(
            target = payload.prineRenTarget.ifBlank { code.ifBlank { existing?.target.orEmpty() } },
            port = payload.port,
            savedPin = payload.pin.ifBlank { existing?.savedPin.orEmpty() },
            remoteDeviceId = payload.deviceId.ifBlank { existing?.remoteDeviceId.orEmpty() },
            deviceCode = when {
                legacyTailscale -> ""
                code.isNotBlank() -> code
                else -> existing?.deviceCode.orEmpty()
            },
            connectionMode = mode,
            prineRenAvailable = hasPrineRenTarget,
            tailscaleAddress = tailscaleAddress,
            lanAddress = payload.lan.takeIf { hasPrineRenTarget && !it.looksLikeTailscaleAddress() }.orEmpty(),
            certFingerprint = payload.certFingerprint.ifBlank { existing?.certFingerprint.orEmpty() },
        )
        // The scanned entry is published even when there is no auto-connect, so the pairing can
        // still be started from it later.
        _connectionPhase.value = ConnectionPhase.Idle
        _connectionSource.value = "scan"
        _scannedPairing.value = entry

        val trustedPeer = _identitySnapshot.value.trustedPeers.firstOrNull {
            it.deviceId == payload.deviceId
        }
        // Auto-connects only when the caller asked for it and the payload passes
        // canReconnectFromScanner, given the saved remote id and the trusted peer's certificate
        // fingerprint.
        if (
            autoConnect &&
            payload.canReconnectFromScanner(
                existing?.remoteDeviceId,
                trustedPeer?.certFingerprint,
            )
        ) {
            beginConnection(entry, source = "scan")
        }
    }

    fun createSingleWindowPin(windowId: Long) {
        val json = JSONObject()
        json.put("windowId", windowId)
        // Asks the remote side, through a PrineRen extension message, to pin this window.
        sendPrineRenExt("watch_pin_window", json.toString())
    }

    fun clearTouchFeedback() {
        _touchFeedback.value = null
    }

    fun clearWindowPreviews() {
        previewRequest = null
        _windowPreviews.value = emptyMap()
    }

    internal fun closeChat() {
        setStudioTarget(null)
    }

    fun closePinDetail() {
        _selectedEntryId.value = null
        _selectedPinId.value = null
    }

    fun closeRemotePin(pinId: String) {
        val json = JSONObject()
        json.put("pinId", pinId)
        sendPrineRenExt("watch_close_pin", json.toString())
        // Clears the selection only when the closed pin is the one currently selected.
        if (_selectedPinId.value == pinId) {
            _selectedPinId.value = null
        }
        showToast("已通知电脑停止监控")
    }

    fun commitImeText(text: String) {
        // The window id is read once, so every chunk and key tap of this text goes to the same
        // window.
        val windowId = activeWindowIdAtomic
        if (runtimeHandle == 0L || windowId == 0 || text.isEmpty()) return
        // Input is dropped unless control is allowed, no window switch is pending and video has
        // reached ws.video_ready.
        if (!_allowControl.value || pendingWindowTarget != null || _videoStage.value != "ws.video_ready") return
        val modifiers = _stickyModifiers.value
        // Sticky modifiers apply only to a single character that has a key mapping. For example,
        // "a" is sent as its key tap with the sticky bits ORed with the mapped shift bit, and the
        // modifiers are then cleared. Longer text leaves them set.
        if (modifiers != 0 && text.length == 1) {
            val mapped = MacKeyCodes.asciiToKeyAndShift(text[0])
            if (mapped != null) {
                sendKeyTap(mapped.first, modifiers or mapped.second)
                _stickyModifiers.value = 0
                return
            }
        }
        if (text == " ") {
            // 49: space key
            sendKeyTap(49)
            return
        }
        val buffer = StringBuilder()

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

        var index = 0
        // Plain characters are buffered, and the buffer is flushed before each key tap so that
        // text and keys arrive in the order typed.
        while (index < text.length) {
            when (text[index]) {
                '\r' -> {
                    flushChunk()
                    // A "\r\n" pair is skipped as one unit, so it gives a single return key tap.
                    if (index + 1 < text.length && text[index + 1] == '\n') index++
                    // 36: return key
                    sendKeyTap(36)
                }
                '\n', '\u0003' -> {
                    flushChunk()
                    sendKeyTap(36)
                }
                '\t' -> {
                    flushChunk()
                    // 48: tab key
                    sendKeyTap(48)
                }
                else -> buffer.append(text[index])
            }
            index++
        }
        // Sends any text left after the last special key.
        flushChunk()
    }
}
