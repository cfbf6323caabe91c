/*
 * Holds the state of a remote-control session as StateFlows, keeps a few display preferences in
 * SharedPreferences, and turns user actions into JSON commands sent through sendPrineRenExt. The
 * companion object has stateless helpers that merge two lists of LAN peers, keep only window-type
 * pins, and pick the peer that matches a typed target. Most control commands return without
 * sending when _allowControl is false. Adapt settings always change local state, but they reach
 * the remote side only while runtimeHandle is nonzero.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import snug.SnugSpec

class OpenUUViewModel(
    app: Application
) : AndroidViewModel(app) {

    /**
     * The preference keys are the string names under which values are stored in the prefs file
     * opened below.
     */
    companion object {
        private const val KEY_VIDEO_FIT = "video_fit"
        /**
         * The stored key string differs from the constant's name, so changing the string makes the
         * code read a different stored value.
         */
        private const val KEY_USE_VIRTUAL_DISPLAY_ADAPT = "use_virtual_display_smart_v2"
        private const val KEY_SNUG_PRESERVE_WIDTH = "snug_preserve_width"

        /** 按 deviceId（为空时用 地址:端口）合并两路发现结果；同一设备合并地址列表，并用另一路补全空字段 */
        fun mergeDiscoveredPeers(
            rustPeers: List<DiscoveredPeer>,
            nsdPeers: Collection<DiscoveredPeer>,
        ): List<DiscoveredPeer> {
            // LinkedHashMap keeps insertion order, so the result lists rust peers first in their
            // own order, then NSD-only peers appended in NSD order.
            val map = LinkedHashMap<String, DiscoveredPeer>()
            rustPeers.forEach { peer ->
                val k = peer.deviceId.ifBlank { "${peer.primaryAddress}:${peer.port}" }
                // When two rust peers share a key, the later one replaces the earlier one.
                map[k] = peer
            }
            nsdPeers.forEach { peer ->
                val k = peer.deviceId.ifBlank { "${peer.primaryAddress}:${peer.port}" }
                val existing = map[k]
                if (existing == null) {
                    map[k] = peer
                } else {
                    map[k] = existing.copy(
                        deviceCode = existing.deviceCode.ifBlank { peer.deviceCode },
                        endpointId = existing.endpointId.ifBlank { peer.endpointId },
                        addresses = (peer.addresses + existing.addresses)
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .distinct(),
                        deviceName = existing.deviceName.ifBlank { peer.deviceName },
                    )
                }
            }
            return map.values.toList()
        }

        /** 只保留应用窗口类型的钉（sourceKind 为 window 且不是全屏桌面） */
        fun filterAppWindowPins(pins: List<CompanionPinSummary>): List<CompanionPinSummary> {
            // A pin is kept only if its sourceKind is exactly "window" and isFullDesktop() is
            // false.
            return pins.filter { pin ->
                if (pin.sourceKind != "window") {
                    return@filter false
                }
                if (pin.isFullDesktop()) {
                    return@filter false
                }
                true
            }
        }

        /**
         * Returns the first peer with a non-blank primaryAddress that matches by remoteDeviceId,
         * by nine-digit device code, or by the cleaned target equal to deviceId or endpointId.
         * When several peers match, list order decides, and null means no peer matched.
         */
        fun findMatchingLanPeer(
            peers: List<DiscoveredPeer>,
            target: String,
            remoteDeviceId: String = ""
        ): DiscoveredPeer? {
            val cleanTarget = DeviceBookRepository.sanitizeTargetForUse(target)
            // Only a result of exactly nine characters takes part in the deviceCode comparison
            // below.
            val directCode = DeviceBookRepository.extractNineDigitCode(cleanTarget)
            return peers.firstOrNull { peer ->
                peer.primaryAddress.isNotBlank() && (
                    (remoteDeviceId.isNotBlank() && peer.deviceId == remoteDeviceId) ||
                        (directCode.length == 9 && peer.deviceCode == directCode) ||
                        (cleanTarget.isNotBlank() && (peer.deviceId == cleanTarget || peer.endpointId == cleanTarget))
                    )
            }
        }
    }

    data class PendingVisit(val pin: String, val window: Int, val bot: String, val event: String)

    data class WatchTarget(
        val deviceId: String,
        val pinId: String,
        val alertId: String
    )

    private val appContext = app.applicationContext
    private val prefs = appContext.getSharedPreferences("ren_onekb_openuu.prineren_v2", Context.MODE_PRIVATE)
    /**
     * Zero counts as no active runtime. In this class it only gates the remote half of
     * toggleVirtualDisplayAdapt.
     */
    private var runtimeHandle: Long = 0L

    /**
     * Keyed by pinId. updateLiveTask refuses to send for a pin whose entry has no live value.
     */
    private val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())

    private val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())

    private val _allowControl = MutableStateFlow(false)

    private val _touchMode = MutableStateFlow(TouchMode.TRACKPAD)

    private val _cursorPos = MutableStateFlow(Offset.Zero)

    /**
     * Any stored string other than "fill", including a missing one, starts in FIT mode.
     */
    private val _videoFitMode = MutableStateFlow(
        when (prefs.getString(KEY_VIDEO_FIT, "fit")) {
            "fill" -> VideoFitMode.FILL
            else -> VideoFitMode.FIT
        }
    )

    private val _rightClickArmed = MutableStateFlow(false)

    /**
     * A bitmask of modifier flags. Each flag is flipped independently by toggleStickyModifier.
     */
    private val _stickyModifiers = MutableStateFlow(0)

    /**
     * Stays null until the first viewport size is reported.
     */
    private val _viewportLogicalSize = MutableStateFlow<Size?>(null)

    private val _virtualDisplayEnabled = MutableStateFlow(prefs.getBoolean(KEY_USE_VIRTUAL_DISPLAY_ADAPT, false))

    private val _snugSpec = MutableStateFlow(SnugSpec())

    /** 记录归一化光标位置，两个坐标都限制在 [0, 1] 内。 */
    fun updateCursorPos(position: Offset) {
        // Coordinates are normalized, so out-of-range input is clamped: (1.3, -0.2) becomes (1.0,
        // 0.0).
        _cursorPos.value = Offset(position.x.coerceIn(0.0f, 1.0f), position.y.coerceIn(0.0f, 1.0f))
    }

    fun updateViewportLogicalSize(size: Size) {
        _viewportLogicalSize.value = size
    }

    /**
     * In trackpad mode the right click fires at once at the stored normalized cursor. In other
     * modes the call only flips the armed flag, so a second call disarms it.
     */
    fun triggerOrArmRightClick() {
        if (!_allowControl.value) { showToast(L10n.t("ws.adapt_readonly")); return }
        if (_touchMode.value == TouchMode.TRACKPAD) {
            val v = _cursorPos.value
            dispatchRightClickNormalized(v.x, v.y)
        } else {
            _rightClickArmed.value = !_rightClickArmed.value
        }
    }

    fun toggleStickyModifier(flag: Int) {
        // XOR toggles only the bits in flag. For example, with 0b0101 held, toggling 0b0100 leaves
        // 0b0001.
        _stickyModifiers.value = _stickyModifiers.value xor flag
    }

    fun toggleTouchMode() {
        // Any mode other than DIRECT_TOUCH switches to DIRECT_TOUCH.
        setTouchMode(if (_touchMode.value == TouchMode.DIRECT_TOUCH) TouchMode.TRACKPAD else TouchMode.DIRECT_TOUCH)
    }

    fun toggleVideoFitMode() {
        val next = if (_videoFitMode.value == VideoFitMode.FIT) VideoFitMode.FILL else VideoFitMode.FIT
        _videoFitMode.value = next
        // The persisted strings must match those parsed when _videoFitMode is initialized.
        prefs.edit().putString(KEY_VIDEO_FIT, if (next == VideoFitMode.FILL) "fill" else "fit").apply()
    }

    fun toggleVirtualDisplayAdapt(enabled: Boolean) {
        _virtualDisplayEnabled.value = enabled
        prefs.edit().putBoolean(KEY_USE_VIRTUAL_DISPLAY_ADAPT, enabled).apply()
        // Local flow, preference and adapt state update even with no runtime, so the choice still
        // applies when a runtime later exists.
        _activeAdaptState.value = _activeAdaptState.value.copy(virtualDisplayEnabled = enabled)
        if (runtimeHandle != 0L) {
            val payload = JSONObject()
            payload.put("useVirtualDisplay", enabled)
            sendPrineRenExt("adapt_config", payload.toString())
            // syncSnugViewport runs 320 ms after the config is sent. Because it is on
            // viewModelScope, it is cancelled if the ViewModel is cleared first.
            viewModelScope.launch {
                delay(320)
                syncSnugViewport()
            }
        }
    }

    fun triggerListenQuickAction(pinId: String, actionKind: String) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        payload.put("actionKind", actionKind)
        sendPrineRenExt("listen_quick_action", payload.toString())
        // The comparison is exact and case-sensitive, so only "listen_capture_frame" shows the
        // toast. The command is sent for every actionKind.
        if (actionKind.equals("listen_capture_frame")) showToast("正在抓拍当前窗口画面入上下文…")
    }

    fun updateListenConfig(pinId: String, micEnabled: Boolean?, autoAnswerEnabled: Boolean?) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        // A null argument is left out of the payload rather than sent as a JSON null.
        if (micEnabled != null) payload.put("micEnabled", micEnabled)
        if (autoAnswerEnabled != null) payload.put("autoAnswerEnabled", autoAnswerEnabled)
        sendPrineRenExt("listen_config", payload.toString())
    }

    fun updateLiveTask(
        pinId: String,
        action: String,
        value: String,
        enabled: Boolean?,
        newName: String?,
        keyword: String?
    ) {
        // The call returns silently when control is not allowed or the pin has no live watch
        // entry, so nothing is sent.
        if (!_allowControl.value) return
        _watchRules.value[pinId]?.live ?: return
        val payload = JSONObject()
            .put("pinId", pinId)
            .put("actionKind", action)
            .put("question", value)
        if (enabled != null) payload.put("enabled", enabled)
        if (newName != null) payload.put("newName", newName)
        if (keyword != null) payload.put("keyword", keyword)
        sendPrineRenExt("workspace_task", payload.toString())
    }

    fun triggerManualAIWatchAnalysis(pinId: String) {
        val payload = JSONObject()
        payload.put("pinId", pinId)
        sendPrineRenExt("watch_ai_analyze_once", payload.toString())
        showToast("已请求 Mac 执行一次 AI 识屏")
    }

    fun updatePinWatchRule(
        pinId: String,
        errorAnomalyEnabled: Boolean?,
        awaitingConfirmationEnabled: Boolean?,
        numericOrKeywordEnabled: Boolean?,
        keyword: String?,
        idleCompletionEnabled: Boolean?,
        aiVisionEnabled: Boolean?,
        aiPrompt: String?
    ) {
        // Each null argument is omitted, so a call can carry any subset of the rule fields next to
        // pinId.
        val payload = JSONObject()
        payload.put("pinId", pinId)
        if (errorAnomalyEnabled != null) payload.put("errorAnomalyEnabled", errorAnomalyEnabled)
        if (awaitingConfirmationEnabled != null) payload.put("awaitingConfirmationEnabled", awaitingConfirmationEnabled)
        if (numericOrKeywordEnabled != null) payload.put("numericOrKeywordEnabled", numericOrKeywordEnabled)
        if (keyword != null) payload.put("keyword", keyword)
        if (idleCompletionEnabled != null) payload.put("idleCompletionEnabled", idleCompletionEnabled)
        if (aiVisionEnabled != null) payload.put("aiVisionEnabled", aiVisionEnabled)
        if (aiPrompt != null) payload.put("aiPrompt", aiPrompt)
        sendPrineRenExt("watch_update_rule", payload.toString())
    }

    fun wakeHostDisplay() {
        // Sends an empty JSON object, because the command needs no parameters.
        sendPrineRenExt("wake_display", "{}")
        showToast(L10n.t("home.wake_host"))
    }

    fun workspaceAction(kind: String, pinId: String) {
        // The kind string is used as the command name as given, with only pinId in the payload.
        if (!_allowControl.value) return
        val payload = JSONObject().put("pinId", pinId).toString()
        sendPrineRenExt(kind, payload)
    }

    fun toggleSnugPreserveWidth() {
        // The new value is persisted, but the viewport is re-synced only while the snug spec is
        // active.
        val next = !_snugSpec.value.preserveWidth
        _snugSpec.value = _snugSpec.value.copy(preserveWidth = next)
        prefs.edit().putBoolean(KEY_SNUG_PRESERVE_WIDTH, next).apply()
        if (_snugSpec.value.active) syncSnugViewport()
    }
}
