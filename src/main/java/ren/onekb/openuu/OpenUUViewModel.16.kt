/*
 * Holds the remote-control client's UI state as StateFlows. Most flows are seeded from the private
 * "prineren" SharedPreferences when the model is built, and each setter updates its flow first and
 * then writes the change back with apply(). Some setters then run a follow-up sync for snap mode,
 * network preference or the snug viewport, which sees the flow already holding the new value.
 * sendStudio is the only asynchronous path: it checks the target's draft, attaches the pin if it
 * is not yet watched, then polls studio state on viewModelScope until the window is ready and
 * sends one command.
 */
package ren.onekb.openuu

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.update.UpdateInstaller
import app.update.UpdateReleaseInfo
import app.update.UpdateUiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import snug.SnugDensity
import snug.SnugGrace
import snug.SnugSpec
import app.ui.effects.ThemeMode

class OpenUUViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Once true, an automatic reconnect counts as already done. setAutoReconnectLastMac sets it
     * when the option is switched off.
     */
    @Volatile private var didTriggerAutoReconnect = false
    /**
     * Cleared whenever the update channel actually changes.
     */
    private var pendingUpdate: UpdateReleaseInfo? = null
    /**
     * sendStudio uses studioSerial + 1 as the serial it expects the session to reach after a send.
     */
    private var studioSerial = 0L
    private val prefs: SharedPreferences = application.getSharedPreferences("prineren", Context.MODE_PRIVATE)
    private val _directOnlyNoRelay = MutableStateFlow(prefs.getBoolean("wan_direct_only", false))
    val directOnlyNoRelay: StateFlow<Boolean> = _directOnlyNoRelay.asStateFlow()
    internal val _remoteApps = MutableStateFlow<List<PrineRenRemoteApp>>(emptyList())
    val remoteApps: StateFlow<List<PrineRenRemoteApp>> = _remoteApps.asStateFlow()
    private val _autoImeOnInputTap = MutableStateFlow(prefs.getBoolean("auto_ime_on_tap", false))
    val autoImeOnInputTap: StateFlow<Boolean> = _autoImeOnInputTap.asStateFlow()
    /**
     * Any stored value other than "direct", including a missing one, yields TRACKPAD.
     */
    private val _touchMode = MutableStateFlow(
        if (prefs.getString("touch_mode", "trackpad") == "direct") TouchMode.DIRECT_TOUCH else TouchMode.TRACKPAD
    )
    val touchMode: StateFlow<TouchMode> = _touchMode.asStateFlow()
    /**
     * Reset to false whenever touch mode becomes TRACKPAD.
     */
    private val _rightClickArmed = MutableStateFlow(false)
    val rightClickArmed: StateFlow<Boolean> = _rightClickArmed.asStateFlow()
    private val _homeTab = MutableStateFlow(PrineRenHomeTab.CONTROL)
    val homeTab: StateFlow<PrineRenHomeTab> = _homeTab.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    private val _allowControl = MutableStateFlow(false)
    /**
     * Null means there is no studio session, and sendStudio then returns without doing anything.
     */
    private val _studio = MutableStateFlow<StudioState?>(null)
    fun setSplitFocus(focus: PrineRenSplitFocus) { _activeSplitFocus.value = focus }
    /**
     * sendStudio looks up its target here, and a missing entry means the pin must be attached
     * first.
     */
    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())
    private val _activeSplitFocus = MutableStateFlow(PrineRenSplitFocus.DESKTOP)
    val activeSplitFocus: StateFlow<PrineRenSplitFocus> = _activeSplitFocus.asStateFlow()
    val watchedPins: StateFlow<List<CompanionPinSummary>> = _watchedPins.asStateFlow()

    /**
     * An unknown or missing stored value falls back to AUTO.
     */
    private val _themeMode = MutableStateFlow(
        when (prefs.getString("theme_mode", "auto")) { "light" -> ThemeMode.LIGHT; "dark" -> ThemeMode.DARK; else -> ThemeMode.AUTO }
    )
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()
    private val _appLanguage = MutableStateFlow(AppLanguage.fromCode(prefs.getString("app_language", null)))
    /**
     * Normalized on read with the same call setUpdateChannel uses, so stored and compared values
     * agree.
     */
    private val _updateChannel = MutableStateFlow(UpdateInstaller.normalizeChannel(prefs.getString("update_channel", null)))
    val updateChannel: StateFlow<String> = _updateChannel.asStateFlow()
    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    /**
     * While this is non-null, setUpdateChannel ignores every request.
     */
    private val _requiredUpdate = MutableStateFlow<UpdateReleaseInfo?>(null)
    private val _autoReconnectLastMac = MutableStateFlow(prefs.getBoolean("auto_reconnect_last_mac", true))
    private val _remoteBezelMode = MutableStateFlow(RemoteBezelMode.fromPref(prefs.getString("remote_bezel_mode", null)))
    private val _detailTab = MutableStateFlow(PrineRenDetailTab.CONTROL)
    val detailTab: StateFlow<PrineRenDetailTab> = _detailTab.asStateFlow()
    private val _hostScreenLocked = MutableStateFlow(false)
    val hostScreenLocked: StateFlow<Boolean> = _hostScreenLocked.asStateFlow()

    /**
     * Grace is stored in seconds (default 600) and matched against SnugGrace entries, falling back
     * to TEN_MINUTES when nothing matches; an unknown density string gives STANDARD.
     */
    private val _snugSpec = MutableStateFlow(SnugSpec(
        enabled = prefs.getBoolean(ClientDesktopController.SnugViewportEnabledKey, false),
        density = when (prefs.getString("snug_viewport_density", null)) { "large" -> SnugDensity.LARGE; "compact" -> SnugDensity.COMPACT; else -> SnugDensity.STANDARD },
        densityPercent = prefs.getInt("snug_viewport_density_pct", 100),
        grace = SnugGrace.entries.firstOrNull { g -> g.secs == prefs.getInt("snug_grace_secs", 600) } ?: SnugGrace.TEN_MINUTES,
    ))
    val snugSpec: StateFlow<SnugSpec> = _snugSpec.asStateFlow()

    /**
     * Sends the draft of a studio target as a start, watch or ask command. Each failure path calls
     * fail(), which clears pending and marks the draft failed.
     */
    internal fun sendStudio(item: StudioTarget, model: String, bot: String) {
        val draft = studioDraft(item.key)
        val message = StudioMessage(draft.text)
        val state = _studio.value ?: return

        // Marks the draft as failed and returns an unsent message to the composer.
        fun fail() {
            // Restores the sent text only for a plain message, and only when the composer is still
            // empty, so text typed since the send is not overwritten.
            if (bot.isEmpty() && draft.text.isEmpty()) draft.text = draft.pending
            draft.pending = ""
            draft.failed = true
        }

        // Proceeds only with a trusted, idle session whose current target is this item, with
        // control allowed and the host unlocked. No earlier send may still be pending, and there
        // must be text or a bot to send.
        if (state.status != "trusted" || state.busy || studioTarget != item || !_allowControl.value ||
            _hostScreenLocked.value || draft.pending.isNotEmpty() || (message.text.isEmpty() && bot.isEmpty())
        ) return

        val known = _watchedPins.value.firstOrNull { item.matches(it) }
        // The window id is written as unsigned, so a window of -1 becomes "4294967295".
        val fields = mutableMapOf("bundle" to item.bundle, "window" to Integer.toUnsignedString(item.window))
        // A pid of 0 is treated as unknown and left out.
        if (item.pid != 0L) {
            fields["pid"] = item.pid.toString()
        }
        draft.failed = false
        // pending keeps the text so fail() can restore it. A bot start stores only a label.
        draft.pending = if (bot.isEmpty()) draft.text else L10n.t("btn.start") + " Bot"
        if (bot.isEmpty()) {
            draft.text = ""
        }
        // Placeholder until the loop assigns the real serial, which the 10-second check compares
        // against.
        draft.serial = Long.MAX_VALUE
        // A bot id always means start. A message flagged watch, or one equal to the target's
        // localized reminder, means watch. Anything else is ask.
        val action = if (bot.isNotEmpty()) "start"
            else if (message.watch || message.text == L10n.t(item.reminder)) "watch"
            else "ask"
        // An unwatched pin must resolve among the remote apps, or the send fails at once;
        // otherwise an attach command with bundle, window and optional pid goes first.
        if (known == null) {
            if (item.resolve(_remoteApps.value) == null) {
                fail()
                return
            }
            studioCommand("attach", *fields.toList().toTypedArray())
        }
        // Up to 60 polls spaced 150 ms apart, roughly 9 seconds, before the final fail() below.
        viewModelScope.launch {
            // Polls until the pin's window is active in the same trusted session, then sends the command once.
            repeat(60) {
                val value = _studio.value
                // The nonce is compared with the snapshot taken before launch, so a new session
                // aborts the send.
                if (value == null || state.nonce != value.nonce || value.status != "trusted" ||
                    studioTarget != item || !_allowControl.value || _hostScreenLocked.value
                ) {
                    fail()
                    return@launch
                }
                val current = _watchedPins.value.firstOrNull { item.matches(it) }
                val window = value.windows.firstOrNull { it.id == current?.id }
                if (window != null) {
                    // A known pin must keep the same id after polling, and its window must be the
                    // active one.
                    if ((known == null || known.id == current?.id) && window.active) {
                        // The window's run must equal the run seen before sending. With no earlier
                        // record it must be empty, so a run that changed meanwhile fails.
                        val previousRun = state.windows.firstOrNull { it.id == known?.id }?.run
                        if (window.run == (previousRun ?: "")) {
                            val serial = studioSerial + 1L
                            draft.serial = serial
                            // The localized "desk.done" text adds action=completed to the command
                            // fields.
                            if (message.text == L10n.t("desk.done")) {
                                fields["action"] = "completed"
                            }
                            studioCommand(
                                action,
                                *fields.toList().toTypedArray(),
                                "pin" to window.id,
                                "run" to window.run,
                                "text" to (if (bot.isEmpty()) message.text else ""),
                                "keyword" to message.keyword,
                                "skill" to draft.skill,
                                "model" to model,
                                "id" to bot,
                            )
                            // After 10 seconds the send fails only if this draft still holds this
                            // serial, is still pending, and the session serial is still below it.
                            // For example, a serial of 8 fails while the session reports 7.
                            delay(10_000L)
                            // Still pending and the session never reached this serial: treat as failed.
                            if (draft.serial == serial && draft.pending.isNotEmpty()) {
                                if ((_studio.value?.serial ?: 0L) < serial) {
                                    fail()
                                }
                            }
                            return@launch
                        }
                    }
                    fail()
                    return@launch
                }
                // Keeps waiting only for a newly attached pin, and only while the session serial
                // has not advanced or its last result is not "failed"; a known pin without a
                // window fails at once.
                if (known == null && (value.serial <= state.serial || value.result != "failed")) {
                    delay(150L)
                    return@repeat
                }
                fail()
                return@launch
            }
            // All 60 polls ran without the window appearing.
            fail()
        }
    }

    fun setHomeTab(tab: PrineRenHomeTab) { _homeTab.value = tab }

    fun setSearchQuery(query: String) { _searchQuery.value = query }

    /**
     * Switching to TRACKPAD also disarms right-click. Magnetic snap is synced on only for
     * DIRECT_TOUCH.
     */
    fun setTouchMode(mode: TouchMode) {
        _touchMode.value = mode
        if (mode == TouchMode.TRACKPAD) _rightClickArmed.value = false
        prefs.edit().putString("touch_mode", if (mode == TouchMode.TRACKPAD) "trackpad" else "direct").apply()
        syncMagneticSnapMode(mode == TouchMode.DIRECT_TOUCH)
    }
    fun setAutoImeOnInputTap(enabled: Boolean) {
        _autoImeOnInputTap.value = enabled
        prefs.edit().putBoolean("auto_ime_on_tap", enabled).apply()
    }
    fun setAutoReconnectLastMac(enabled: Boolean) {
        _autoReconnectLastMac.value = enabled
        prefs.edit().putBoolean("auto_reconnect_last_mac", enabled).apply()
        // Turning it off counts as already triggered, so no automatic reconnect follows.
        if (!enabled) didTriggerAutoReconnect = true
    }
    /**
     * Updates the flow, switches L10n, then stores the language code.
     */
    fun setAppLanguage(language: AppLanguage) { _appLanguage.value = language; L10n.setLanguage(language); prefs.edit().putString("app_language", language.code).apply() }
    fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
        val value = when (mode) {
            ThemeMode.AUTO -> "auto"
            ThemeMode.LIGHT -> "light"
            ThemeMode.DARK -> "dark"
        }
        prefs.edit().putString("theme_mode", value).apply()
    }
    fun setRemoteBezelMode(mode: RemoteBezelMode) {
        _remoteBezelMode.value = mode
        prefs.edit().putString("remote_bezel_mode", mode.prefKey).apply()
    }
    fun setDetailTab(tab: PrineRenDetailTab) { _detailTab.value = tab }
    /**
     * Ignored while a required update exists, when the normalized channel is unchanged, or while
     * an update is busy. A real change drops the pending release and returns the UI to Idle.
     */
    fun setUpdateChannel(channel: String) {
        val next = UpdateInstaller.normalizeChannel(channel)
        if (_requiredUpdate.value != null || _updateChannel.value == next || updateIsBusy()) return
        _updateChannel.value = next
        prefs.edit().putString("update_channel", next).apply()
        pendingUpdate = null
        _updateUiState.value = UpdateUiState.Idle
    }
    fun setDirectOnlyNoRelay(enabled: Boolean) {
        _directOnlyNoRelay.value = enabled
        prefs.edit().putBoolean("wan_direct_only", enabled).apply()
        applyNetworkPreference()
    }
    /**
     * Each preset maps to a font step count (0, 2 or 3). The delta from the currently applied
     * steps goes to the sync: LARGE from STANDARD gives 3 - 2 = 1, and COMPACT from STANDARD gives
     * -2.
     */
    fun setSnugDensity(preset: SnugDensity) {
        val current = _snugSpec.value
        val fontSteps = when (preset) {
            SnugDensity.COMPACT -> 0
            SnugDensity.STANDARD -> 2
            SnugDensity.LARGE -> 3
        }
        // Change relative to the font steps currently applied.
        val fontStepDelta = fontSteps - current.fontSteps
        val pct = preset.percent
        val spec = current.copy(density = preset, densityPercent = pct, fontSteps = fontSteps, fontStepDelta = fontStepDelta)
        _snugSpec.value = spec
        prefs.edit()
            .putString("snug_viewport_density", preset.name.lowercase())
            .putInt("snug_viewport_density_pct", pct)
            .putInt("snug_font_steps", fontSteps)
            .apply()
        // Only the step delta is passed to the sync, not the absolute count. When snug is disabled
        // the values are only stored.
        if (_snugSpec.value.enabled) syncSnugViewport(fontSteps = fontStepDelta)
    }
    fun setSnugDensityPercent(percent: Int) {
        // Clamped to 75–150. Exactly 85, 100 or 125 selects a preset, and any other value keeps
        // the current density. For example, 200 becomes 150 and keeps the current density, while
        // 85 gives COMPACT.
        val clamped = percent.coerceIn(75, 150)
        val density = when (clamped) {
            85 -> SnugDensity.COMPACT
            100 -> SnugDensity.STANDARD
            125 -> SnugDensity.LARGE
            else -> _snugSpec.value.density
        }
        _snugSpec.value = _snugSpec.value.copy(density = density, densityPercent = clamped)
        prefs.edit()
            .putInt("snug_viewport_density_pct", clamped)
            .putString("snug_viewport_density", density.name.lowercase())
            .apply()
        // Synced only when snug is enabled; otherwise the new percent is only stored.
        if (_snugSpec.value.enabled) syncSnugViewport()
    }
    fun setSnugDisconnectGrace(grace: SnugGrace) {
        _snugSpec.value = _snugSpec.value.copy(grace = grace)
        // Stored in seconds, the same form the initializer matches when reading it back.
        prefs.edit().putInt("snug_grace_secs", grace.secs).apply()
        if (_snugSpec.value.enabled) syncSnugViewport()
    }

}
