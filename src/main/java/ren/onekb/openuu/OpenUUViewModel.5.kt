/*
 * Keeps the remote-workspace state that the UI observes as state flows and updates it from control
 * events sent by the host. handleControlEvent dispatches on the event kind: app lists and window
 * topology drive window selection and recovery, and link quality may trigger a stream-quality
 * resend. Cursor, clipboard, notification and extension events go to their own outputs. Window
 * tracking is shared across events through activeWindowIdAtomic, lostWindowId,
 * pendingWindowTarget, previousWindowId and knownNormalWindowIds. A window lost during a topology
 * update is recorded so that the next app list decides between leaving to the monitor, reopening
 * the app, or calling selectPendingRemoteWindow.
 */
package ren.onekb.openuu

class OpenUUViewModel(application: Application) : androidx.lifecycle.a_2(application) {
    /**
     * Volatile, so every thread reads the latest write; the topology handler copies it to a local
     * so that one update works with a single value.
     */
    @Volatile
    private var activeWindowIdAtomic: Int = 0

    /**
     * Set when the active window vanishes from the topology, and read by the next ListAppsResp to
     * choose a recovery path.
     */
    private var lostWindowId: Int? = null

    private val appContext: Context = application.applicationContext

    /**
     * Normal (non-popover) window ids from the last evaluated topology, used to detect windows
     * that have closed.
     */
    private var knownNormalWindowIds: Set<Int> = emptySet()

    /**
     * Rebuilt from scratch on every topology update; popoverDecoders entries whose id is no longer
     * in this set are released.
     */
    private val popoverWindowIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    private val _linkQuality = MutableStateFlow<ControlEvent.LinkQuality?>(null)

    private val _inRemoteWorkspace = MutableStateFlow(false)

    private val _remoteApps = MutableStateFlow<List<RemoteAppSummary>>(emptyList())

    private val _cursorKind = MutableStateFlow<String?>(null)

    private val _streamQualityPreset = MutableStateFlow(StreamQualityPreset.AUTO)

}
