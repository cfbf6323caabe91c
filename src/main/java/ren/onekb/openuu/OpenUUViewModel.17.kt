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

import a2.r
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.diag.ConnectionDebugLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import snug.SnugSpec
import java.util.Locale
import kotlin.math.roundToInt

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
    private var pendingWindowTarget: RemoteWindowTarget? = null
    private var previousWindowId = 0
    private lateinit var _activeAdaptState: MutableStateFlow<PrineRenAdaptState>
    private lateinit var _remoteBezelMode: MutableStateFlow<RemoteBezelMode>
    private lateinit var _hostScreenLocked: MutableStateFlow<Boolean>
    private lateinit var _keepAwakeActive: MutableStateFlow<Boolean>
    private lateinit var _snugSpec: MutableStateFlow<SnugSpec>
    private lateinit var _diagIsRunning: MutableStateFlow<Boolean>
    private lateinit var _diagProgressText: MutableStateFlow<String>



    private var runtimeHandle: Long = 0

    private var toastClearJob: Job? = null
    /**
     * Blank messages are ignored. Each call cancels the previous clear job, so only the newest
     * message's timer runs. For example, "A" at 0 s and "B" at 1 s means "A"'s job is cancelled
     * and "B" clears at 3.8 s.
     */
    fun showToast(message: String) {
        if (message.isBlank()) return
        _toastMessage.value = message
        toastClearJob?.cancel()
        toastClearJob = viewModelScope.launch {
            delay(2_800)
            // The equality check leaves a newer message in place if it was set during the delay.
            if (_toastMessage.value == message) _toastMessage.value = null
        }
    }

    fun startLiveLinkDiagnosis() {
        if (runtimeHandle == 0L) return
        // The running state is shown before the native call; a non-zero return code counts as a
        // rejection and undoes it.
        _diagIsRunning.value = true
        _diagProgressText.value = L10n.t("diag.stage_handshake")
        val rc = OpenUUNativeBridge.nativeDiagnoseActiveSession(runtimeHandle)
        if (rc != 0) {
            _diagIsRunning.value = false
            _diagProgressText.value = ""
        }
    }

    fun startTargetLinkDiagnosis(
        target: String,
        pin: String,
        mode: ConnectionMode,
    ) {
        if (runtimeHandle == 0L || target.isBlank()) return
        diagnosticTarget = target.trim()
        diagnosticPin = pin.trim()
        val directOnly = _directOnlyNoRelay.value
        val networkSummary = connectionDebugLog.describeActiveNetwork()
        connectionDebugLog.recordMessage(
            "开始链路检测 directOnly=$directOnly $networkSummary",
        )
        _diagIsRunning.value = true
        _diagProgressText.value = L10n.t("diag.stage_handshake")
        val actualTarget =
            DeviceBookRepository.sanitizeTargetForUse(target)
        val book = _deviceBook.value
        // Matches a saved entry on both mode and sanitized target; the first match wins.
        val draftEntry =
            book.firstOrNull { it.connectionMode == mode && it.connectionTarget == actualTarget }
        // Used when no saved entry matches. It has an empty id and name, and the target is used as
        // tailnetIp only in TAILSCALE mode.
        val defaultDraft =
            DeviceBookEntry(
                id = "",
                displayName = "",
                connectionTarget = actualTarget,
                connectionMode = mode,
                tailnetIp = if (mode == ConnectionMode.TAILSCALE) actualTarget else "",
            )
        val entry = draftEntry ?: defaultDraft
        // A typed PIN takes priority; a blank one falls back to the entry's saved PIN.
        val txPin = pin.trim().let {
            if (it.isBlank()) entry.savedPin else it
        }
        val options = connectionOptions(entry)
        val rc =
            OpenUUNativeBridge.nativeDiagnoseTargetInMode(
                runtimeHandle,
                actualTarget,
                entry.port,
                txPin,
                options,
            )
        if (rc != 0) {
            diagnosticTarget = ""
            diagnosticPin = ""
            connectionDebugLog.recordMessage("传输组件未接受检测请求 rc=$rc")
            _diagIsRunning.value = false
            _diagProgressText.value = ""
        }
    }

    fun stepSnugDensityPercent(
        delta: Int,
    ) {
        val current = _snugSpec.value
        // The base is clamped to 75..150 before the delta is added. With densityPercent null and a
        // default of 100, a delta of 10 asks for 110.
        val basePercent = (current.densityPercent ?: current.defaults.defaultDensity).coerceIn(75, 150)
        setSnugDensityPercent(basePercent + delta)
    }

    fun stepSnugFontZoom(
        delta: Int,
    ) {
        if (delta == 0) return
        val current = _snugSpec.value
        // Clamped to -4..8: steps 7 with delta +3 gives 8. The raw delta is kept in fontZoomDelta
        // and passed as targetFontSteps.
        val next = (current.fontSteps + delta).coerceIn(-4, 8)
        _snugSpec.value = current.copy(fontSteps = next, fontZoomDelta = delta)
        prefs.edit().putInt("snug_font_steps", next).apply()
        syncSnugViewport(targetFontSteps = delta)
    }

    private var studioSerial: Long = 0
    private lateinit var signer: StudioSigner
    private lateinit var _studio: MutableStateFlow<StudioState?>
    private lateinit var studioDrafts: MutableMap<String, StudioDraft>

    fun studioCommand(op: String, vararg fields: Pair<String, String>) {
        val current = _studio.value ?: return
        // "hello" is always let through; every other op needs control permission and an unlocked
        // host screen.
        if (op != "hello" && (!_allowControl.value || _hostScreenLocked.value)) return

        // Pre-increment, so the first command carries serial 1; the serial advances even if
        // signing later fails.
        val requestBody = JSONObject().put("op", op).put("serial", ++studioSerial)
        for (field in fields) {
            requestBody.put(field.first, field.second)
        }
        // A signing exception only shows a toast, and nothing is sent.
        runCatching {
            signer.sign(current.nonce, requestBody.toString())
        }
            .onSuccess { envelope -> sendPrineRenExt("workspace_studio", envelope) }
            .onFailure { showToast(L10n.t("studio.failed")) }
    }

    internal fun studioDraft(initial: String): StudioDraft {
        // Drafts are keyed by the initial text, so the same key always returns the same instance.
        return studioDrafts.getOrPut(initial) {
            StudioDraft()
        }
    }

    fun summarizeListen(pinId: String) {
        val requestBody = JSONObject().put("pinId", pinId)
        sendPrineRenExt("listen_summarize", requestBody.toString())
        showToast("正在生成要点总结")
    }



    fun switchAppWindow(windowId: Int) {
        // Does nothing when the window is already active, when outside the remote workspace, or
        // while another switch is pending.
        if (windowId == activeWindowIdAtomic || !_inRemoteWorkspace.value || pendingWindowTarget != null) return
        val targetBundle = _activeAdaptState.value.bundleId
        // The target must belong to the app of the current adapt state, matched with r.e0.
        val app = _remoteApps.value.firstOrNull { r.e0(it.bundleId, targetBundle) } ?: return
        val tabWindow = _windowTopology.value.firstOrNull { item ->
            item.windowId == windowId && item.kind != 2 && r.e0(item.bundleId, targetBundle)
        }
        // A window already listed in the topology (kind other than 2) is activated directly,
        // without reopening the app.
        if (tabWindow != null) {
            previousWindowId = activeWindowIdAtomic
            activateWindow(windowId)
            return
        }
        // Otherwise the id must be one of the app's own windows before the app is reopened on it.
        if (app.windows.isEmpty()) return
        if (app.windows.none { it.windowId == windowId }) return
        // Captured before openHostApp, so previousWindowId records the window that was active on
        // entry.
        val oldActive = activeWindowIdAtomic
        openHostApp(app, windowId)
        previousWindowId = oldActive
    }

    fun syncMagneticSnapMode(active: Boolean) {
        // Magnetic snapping stays off for the full-desktop window.
        val fullDesktop = _activeWindowId.value == 2147483392 ||
            _activeAdaptState.value.bundleId == "__openuu_full_desktop__"
        val requestBody = JSONObject().put("magneticSnapEnabled", active && !fullDesktop)
        sendPrineRenExt("touch_native_config", requestBody.toString())
    }

    fun syncSnugViewport(
        sourceWidth: Float = _snugSpec.value.width,
        sourceHeight: Float = _snugSpec.value.height,
        sourceScaleX: Float = _snugSpec.value.sourceScale,
        tablet: Boolean = _snugSpec.value.tablet,
        targetFontSteps: Int = 0,
        force: Boolean = false,
    ) {
        // The spec is updated before the guards, so the new dimensions are kept even when nothing
        // gets sent.
        val current = _snugSpec.value.copy(
            width = sourceWidth,
            height = sourceHeight,
            sourceScale = sourceScaleX,
            tablet = tablet,
            windowId = activeWindowIdAtomic,
        )
        _snugSpec.value = current
        if (runtimeHandle == 0L || !(_connectionPhase.value.isConnected || force)) return
        // Dimensions below 180 on either side are skipped unless forced.
        if ((sourceWidth < 180f || sourceHeight < 180f) && !force) return
        // The bundle is compared lowercase, matching how excluded bundles are stored; an empty
        // bundle is never excluded.
        val excluded = _activeAdaptState.value.bundleId.lowercase(Locale.ROOT)
            .let { it.isNotEmpty() && it in current.excludedBundles }
        // A phone in landscape with follow-rotation off counts as locked and sends an inactive
        // viewport.
        val rotationLocked = !current.followRotation && !current.tablet && current.width > current.height && current.height > 0f
        // A forced send is always inactive. toggleSnugEnabled uses this to switch the viewport off
        // even while disconnected.
        val active = current.enabled && !force && !excluded && !rotationLocked
        val defaultDensity = current.densityPercent?.coerceIn(75, 150)
        // Tablet: width 1240 gives 1240/1.24 = 1000; at density 125 that is 1000*100/125 = 800,
        // then clamped to 520..1440.
        val physicalWidth = if (current.tablet) {
            val source = (current.width / 1.24f).coerceAtLeast(520f)
            val requested = defaultDensity?.let { density -> source * 100f / density } ?: source
            requested.roundToInt().coerceIn(520, 1440)
        } else if (defaultDensity == null) {
            current.defaults.heightPx
        } else {
            // Phone with a density set, in landscape: 2400x1080 gives fitScale 0.45, a target of
            // max(760, 955.6) = 955.6, and 956 at density 100. In portrait the target is 430, so
            // density 125 gives 344.
            val landscape = current.width > current.height && current.height > 0f
            val fitScale = if (landscape) {
                (current.height / current.width.coerceAtLeast(1f)).coerceAtLeast(0.36f)
            } else {
                1f
            }
            val sourceTarget = if (landscape) {
                maxOf(760f, 430f / fitScale)
            } else {
                430f
            }
            (sourceTarget * 100f / defaultDensity).roundToInt().coerceIn(300, 1440)
        }
        OpenUUNativeBridge.nativeSendMobileViewport(
            runtimeHandle,
            active,
            sourceWidth.coerceAtLeast(180f),
            sourceHeight.coerceAtLeast(180f),
            sourceScaleX.coerceAtLeast(1f),
            physicalWidth,
            if (current.tablet) "tablet" else "phone",
            activeWindowIdAtomic,
            targetFontSteps,
            true,
            current.fontSteps,
            if (current.stageFit) 1 else 0,
            current.fitMode,
            true,
            current.mirror.value,
            force,
        )
    }

    fun toggleFavoriteDevice(id: String) {
        // The repository returns the whole updated list, which replaces the flow's value.
        _deviceBook.value = deviceBookRepo.toggleFavorite(id)
    }



    fun toggleHostKeepAwake(enable: Boolean) {
        val body = JSONObject().put("enabled", enable)
        // The local flag changes before the host confirms anything.
        _keepAwakeActive.value = enable
        sendPrineRenExt("keep_awake_toggle", body.toString())
        showToast(L10n.t(if (enable) "home.keep_awake_title" else "common.close"))
    }

    fun toggleMobileStageFit(
        enable: Boolean,
        targetWidth: Int,
        targetHeight: Int,
    ) {
        val windowId = _activeWindowId.value
        val body = JSONObject()
        body.put("enabled", enable)
        // windowId is sent only when positive.
        if (windowId > 0) body.put("windowId", windowId)
        body.put("targetWidth", targetWidth)
        body.put("targetHeight", targetHeight)
        sendPrineRenExt("mobile_stage_fit", body.toString())
        // The local adapt state is updated straight after sending, without waiting for a reply.
        _activeAdaptState.value = _activeAdaptState.value.copy(mobileStageFit = enable)
        showToast(if (enable) "已开启 430px 手机画布贴合" else "已还原 Mac 窗口原始尺寸")
    }

    fun togglePinWatch(pinId: String, value: Boolean?) {
        val body = JSONObject().put("pinId", pinId)
        // When value is null, "enabled" is omitted.
        if (value != null) body.put("enabled", value)
        sendPrineRenExt("watch_toggle", body.toString())
    }



    fun togglePrivacyCurtain(
        enabled: Boolean,
        lockOnExit: Boolean,
    ) {
        val body = JSONObject()
            .put("enabled", enabled)
            .put("lockOnExit", lockOnExit)
        sendPrineRenExt("privacy_toggle", body.toString())
    }

    fun toggleRemoteBezelMode() {
        // Any mode other than HANDHELD_BEZEL switches to HANDHELD_BEZEL.
        setRemoteBezelMode(
            if (_remoteBezelMode.value == RemoteBezelMode.HANDHELD_BEZEL) {
                RemoteBezelMode.FRAMELESS
            } else {
                RemoteBezelMode.HANDHELD_BEZEL
            },
        )
    }

    fun toggleSnugEnabled() {
        val previous = _snugSpec.value.enabled
        val next = !previous
        _snugSpec.value = _snugSpec.value.copy(enabled = next)
        prefs.edit().putBoolean("snug_viewport_enabled", next).apply()
        // Forcing when the viewport was previously on means that turning it off still sends an
        // inactive viewport, bypassing the connection and size guards.
        syncSnugViewport(force = previous)
    }

    fun toggleSnugExcludedBundle(bundleId: String) {
        val normalized = bundleId.trim().lowercase(Locale.ROOT)
        if (normalized.isEmpty()) return
        val next = _snugSpec.value.excludedBundles.toMutableSet()
        // add returns false when the bundle is already present, so the call removes it instead;
        // calling twice restores the original set.
        if (!next.add(normalized)) next.remove(normalized)
        _snugSpec.value = _snugSpec.value.copy(excludedBundles = next)
        prefs.edit().putStringSet("snug_excluded_bundles", next).apply()
        syncSnugViewport()
    }

    fun toggleSnugFollowRotation() {
        val next = !_snugSpec.value.followRotation
        _snugSpec.value = _snugSpec.value.copy(followRotation = next)
        prefs.edit().putBoolean("snug_follow_rotation", next).apply()
        syncSnugViewport()
    }
}
