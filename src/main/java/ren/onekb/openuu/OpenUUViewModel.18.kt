/*
 * Holds the state of a remote-control session as StateFlows, keeps a few display preferences in
 * SharedPreferences, and turns user actions into JSON commands sent through sendPrineRenExt. The
 * companion object has stateless helpers that merge two lists of LAN peers, keep only window-type
 * pins, and pick the peer that matches a typed target. Most control commands return without
 * sending when _allowControl is false. Adapt settings always change local state, but they reach
 * the remote side only while runtimeHandle is nonzero.
 */
package ren.onekb.openuu

class OpenUUViewModel(
    app: Application
) : AndroidViewModel(app) {

    /**
     * The preference keys are the string names under which values are stored in the prefs file
     * opened below.
     */
        /**
         * The stored key string differs from the constant's name, so changing the string makes the
         * code read a different stored value.
         */
        private val KEY_USE_VIRTUAL_DISPLAY_ADAPT = "use_virtual_display_smart_v2"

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

}
