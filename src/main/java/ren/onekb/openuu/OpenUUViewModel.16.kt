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

import app.update.UpdateUiState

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
    internal val _remoteApps = MutableStateFlow<List<PrineRenRemoteApp>>(emptyList())
    val remoteApps: StateFlow<List<PrineRenRemoteApp>> = _remoteApps.asStateFlow()
    private val _autoImeOnInputTap = MutableStateFlow(prefs.getBoolean("auto_ime_on_tap", false))
    /**
     * Any stored value other than "direct", including a missing one, yields TRACKPAD.
     */
    private val _touchMode = MutableStateFlow(
        if (prefs.getString("touch_mode", "trackpad") == "direct") TouchMode.DIRECT_TOUCH else TouchMode.TRACKPAD
    )
    /**
     * Reset to false whenever touch mode becomes TRACKPAD.
     */
    private val _rightClickArmed = MutableStateFlow(false)
    private val _homeTab = MutableStateFlow(PrineRenHomeTab.CONTROL)
    private val _allowControl = MutableStateFlow(false)
    /**
     * Null means there is no studio session, and sendStudio then returns without doing anything.
     */
    private val _studio = MutableStateFlow<StudioState?>(null)
    /**
     * sendStudio looks up its target here, and a missing entry means the pin must be attached
     * first.
     */
    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())
    private val _activeSplitFocus = MutableStateFlow(PrineRenSplitFocus.DESKTOP)

    /**
     * An unknown or missing stored value falls back to AUTO.
     */
    private val _themeMode = MutableStateFlow(
        when (prefs.getString("theme_mode", "auto")) { "light" -> ThemeMode.LIGHT; "dark" -> ThemeMode.DARK; else -> ThemeMode.AUTO }
    )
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

}
