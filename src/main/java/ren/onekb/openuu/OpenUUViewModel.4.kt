/*
 * Holds the client's UI state as state flows and coordinates launch gating, connection setup,
 * nearby discovery and per-window decoding through a native bridge keyed by runtimeHandle. Launch
 * goes ahead only once the startup check, intro and update notices allow it, and the runtime and
 * its observers are then set up just once. Connection options come from a saved device entry, with
 * details of a matching LAN peer added when one is found. Session teardown resets every per-host
 * flow and first saves the unread count for the last device. Decoder callbacks carry a generation
 * number that must equal decoderGeneration, so callbacks from an older decoder are dropped.
 */
package ren.onekb.openuu

import W.x_2

class OpenUUViewModel : androidx.lifecycle.a_2() {

    /**
     * Read by firstPicture, where 0 means there is no active window and the call returns at once.
     */
    @Volatile
    internal var activeWindowIdAtomic = 0
    /**
     * Compared with the generation passed into firstPicture; any mismatch makes the call a no-op.
     */
    internal var decoderGeneration = 0L
    /**
     * Guards the one-time runtime and observer setup in continueLaunchIfAllowed.
     */
    private var didInitializeRuntime = false
    /**
     * Job started by firstPicture; each accepted call cancels and replaces it, so only the latest
     * one runs.
     */
    private var layoutWait: Job? = null
    /**
     * Held until continueLaunchIfAllowed passes its gates, then cleared and handled once.
     */
    private var pendingLaunchIntent: Intent? = null
    /**
     * Passed to every native bridge call.
     */
    internal var runtimeHandle = 0L
    private var startupCheckComplete = false
    internal val appContext: Context
    internal val prefs: SharedPreferences

    internal val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.DISCONNECTED)
    private val _discoveredPeers = MutableStateFlow(emptyList<DiscoveredPeer>())
    internal val _remoteApps = MutableStateFlow(emptyList<RemoteAppSummary>())
    private val _appIcons = MutableStateFlow(emptyMap<String, D_2>())
    private val _pendingRemoteTitle = MutableStateFlow(null as String?)
    private val _pendingRemotePinId = MutableStateFlow(null as String?)
    private val _popoverReadyIds = MutableStateFlow(emptySet<Int>())
    private val _remoteBanner = MutableStateFlow(null as RemoteAlertPayload?)
    private val _follows = MutableStateFlow(null as FollowDto?)
    private val _watchedPins = MutableStateFlow(emptyList<CompanionPinSummary>())
    private val _pinThumbnails = MutableStateFlow(emptyMap<String, D_2>())
    private val _inAppWatchAlert = MutableStateFlow(null as InAppWatchAlert?)
    private val _listenSessions = MutableStateFlow(emptyList<ListenSyntheticSessionUi>())
    private val _activeListenPinId = MutableStateFlow(null as String?)
    private val _requiredUpdate = MutableStateFlow(null as RequiredGithubUpdate?)
    private val _launchUpdate = MutableStateFlow(null as LaunchUpdateNotice?)
    private val _showLaunchIntro = MutableStateFlow(false)
    private val _selectedPinId = MutableStateFlow(null as String?)
    private val workspaceDrafts = x_2<String, WorkspaceDraftContent>()
    private val workspaceSkills = x_2<String, List<WorkspaceSkillTag>>()
    /**
     * Keyed by the last connected device id; holds the total unread alert count saved by
     * clearHostSessionState.
     */
    private val otherUnread = x_2<String, Int>()
    internal val _watchRules = MutableStateFlow(emptyMap<String, WatchRuleSnapshot?>())
    private val _listenMeta = MutableStateFlow(emptyMap<String, String>())
    private val _candidateWindows = MutableStateFlow(emptyList<CandidateWindowRow>())
    private val _selectedEntryId = MutableStateFlow(null as String?)

    /**
     * Computed once, on first access. It is true if any decoder (not an encoder) lists video/hevc.
     */
    private val hasHevcDecoder: Boolean by kotlin.lazy {
        android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS)
            .codecInfos.any { info ->
                !info.isEncoder && "video/hevc" in info.supportedTypes
            }
    }

}
