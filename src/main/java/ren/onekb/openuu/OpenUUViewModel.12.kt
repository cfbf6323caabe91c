/*
 * Holds the app's UI state for remote control as private mutable flows, each published read-only,
 * plus a few Compose state maps. Deep links enter through handleIncomingIntent. It either parks
 * the intent until the app may be used, or routes it to pairing, remote or alert handling. Alert
 * handling records a watch target and then connects or asks for a snapshot. Read-marking goes from
 * markEntryRead or markPinAllRead into markVisibleRead; all three share one guard on control
 * permission and the follows value before sending an extension message. Other helpers check the
 * active network's transports, bundle exclusion and zoom support, and install downloaded update
 * packages.
 */
package ren.onekb.openuu

import update.UpdateUiState

/**
 * Takes the Application and keeps its application context rather than any activity's, so holding
 * it does not tie the view model to an activity's lifetime.
 */
class OpenUUViewModel(application: Application) : androidx.lifecycle.a_2(application) {
    private val appContext: Context = application.applicationContext

    /**
     * Cleared when a full alert link sets a watch target.
     */
    private var pendingDeepLinkPinId: String? = null
    /**
     * Holds only the latest intent received while the app could not yet be used; a later one
     * replaces an earlier one.
     */
    private var pendingLaunchIntent: Intent? = null
    /**
     * Device, pin and bot named by the last alert link that carried all three; set before
     * connecting or requesting a snapshot.
     */
    private var pendingWatchTarget: WatchTarget? = null

    private val _connectionPhase = MutableStateFlow<ConnectionPhase>(ConnectionPhase.Idle)
    val connectionPhase: StateFlow<ConnectionPhase> = _connectionPhase

    private val _deviceBook = MutableStateFlow<List<DeviceBookEntry>>(emptyList())
    private val _allowControl = MutableStateFlow(false)
    /**
     * While this is null, every read-marking call below returns without sending anything.
     */
    private val _follows = MutableStateFlow<Any?>(null)
    private val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    /**
     * While false, incoming intents are stored in pendingLaunchIntent instead of being handled.
     */
    private val _canUseApp = MutableStateFlow(false)

    private val _scannedPairing = MutableStateFlow<String?>(null)
    val scannedPairing: StateFlow<String?> = _scannedPairing.asStateFlow()

    /**
     * A concurrent map, so lookups and inserts from several threads do not corrupt it.
     */
    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()

    // One decoder per popover id, created on first use and shared afterwards.
    fun getOrCreatePopoverDecoder(ownerPid: Int): VideoDecoderSurface {
        return popoverDecoders.getOrPut(ownerPid) {
            // The third callback adds the owner pid to popoverReadyIds, and each frame goes to
            // popoverFrame with its timestamp; the second callback does nothing.
            VideoDecoderSurface(
                true,
                { },
                { _popoverReadyIds.value = _popoverReadyIds.value + ownerPid },
                onFrame = { frameTimestamp -> popoverFrame(ownerPid, frameTimestamp) },
            )
        }
    }

    private val _linkQuality = MutableStateFlow<String?>(null)
    val linkQuality: StateFlow<String?> = _linkQuality.asStateFlow()

    private val _probeResults = MutableStateFlow<Map<String, String>>(emptyMap())
    val probeResults: StateFlow<Map<String, String>> = _probeResults.asStateFlow()

    private val _savedTargetInput = MutableStateFlow("")

    private val _savedPinInput = MutableStateFlow("")

    private val _remoteApps = MutableStateFlow<List<String>>(emptyList())
    val remoteApps: StateFlow<List<String>> = _remoteApps.asStateFlow()

    private val _windowTopology = MutableStateFlow<Map<String, String>>(emptyMap())
    val windowTopology: StateFlow<Map<String, String>> = _windowTopology.asStateFlow()

    private val _newWindowBanner = MutableStateFlow<String?>(null)
    val newWindowBanner: StateFlow<String?> = _newWindowBanner.asStateFlow()

    private val _pendingRemoteTitle = MutableStateFlow("")
    val pendingRemoteTitle: StateFlow<String> = _pendingRemoteTitle.asStateFlow()

    private val _pendingRemotePinId = MutableStateFlow("")
    val pendingRemotePinId: StateFlow<String> = _pendingRemotePinId.asStateFlow()

    /**
     * Gains an id each time a popover decoder's ready callback runs; because it is a set, repeated
     * ready signals add nothing.
     */
    private val _popoverReadyIds = MutableStateFlow<Set<Int>>(emptySet())

    private val _videoStage = MutableStateFlow<String?>(null)
    val videoStage: StateFlow<String?> = _videoStage.asStateFlow()

    private val _videoTelemetry = MutableStateFlow<String?>(null)
    val videoTelemetry: StateFlow<String?> = _videoTelemetry.asStateFlow()

    private val _touchMode = MutableStateFlow<String?>(null)
    val touchMode: StateFlow<String?> = _touchMode.asStateFlow()

    private val _videoFitMode = MutableStateFlow<String?>(null)
    val videoFitMode: StateFlow<String?> = _videoFitMode.asStateFlow()

    private val _streamQualityPreset = MutableStateFlow<String?>(null)
    val streamQualityPreset: StateFlow<String?> = _streamQualityPreset.asStateFlow()

    private val _remoteBanner = MutableStateFlow<String?>(null)
    val remoteBanner: StateFlow<String?> = _remoteBanner.asStateFlow()

    private val _touchFeedback = MutableStateFlow<String?>(null)
    val touchFeedback: StateFlow<String?> = _touchFeedback.asStateFlow()

    private val _studio = MutableStateFlow<String?>(null)
    val studio: StateFlow<String?> = _studio.asStateFlow()

    /**
     * Backed by Compose state rather than a flow, so composables that read it recompose directly
     * when it changes.
     */
    internal var studioTarget: StudioTarget? by mutableStateOf(null)

    private val _watchedPins = MutableStateFlow<Set<String>>(emptySet())
    val watchedPins: StateFlow<Set<String>> = _watchedPins.asStateFlow()

    private val _pinThumbnails = MutableStateFlow<Map<String, String>>(emptyMap())
    val pinThumbnails: StateFlow<Map<String, String>> = _pinThumbnails.asStateFlow()

    private val _listenSessions = MutableStateFlow<Map<String, String>>(emptyMap())
    val listenSessions: StateFlow<Map<String, String>> = _listenSessions.asStateFlow()

    /**
     * Starts with a localized ready message, looked up once when the view model is created.
     */
    private val _privacyStatusMessage = MutableStateFlow(L10n.t("privacy.ready_to_apply"))

    private val _virtualDisplayEnabled = MutableStateFlow(false)

    private val _themeMode = MutableStateFlow<String?>(null)
    val themeMode: StateFlow<String?> = _themeMode.asStateFlow()

    private val _updateChannel = MutableStateFlow(UpdateChannel.STABLE)
    val updateChannel: StateFlow<UpdateChannel> = _updateChannel.asStateFlow()

    private val _updateUiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Hidden)
    val updateUiState: StateFlow<UpdateUiState> = _updateUiState.asStateFlow()

    private val _requiredUpdate = MutableStateFlow<String?>(null)
    val requiredUpdate: StateFlow<String?> = _requiredUpdate.asStateFlow()

    private val _launchUpdate = MutableStateFlow(true)
    val launchUpdate: StateFlow<Boolean> = _launchUpdate.asStateFlow()

    private val _remoteBezelMode = MutableStateFlow(BezelLockConfig.Disabled)
    val remoteBezelMode: StateFlow<BezelLockConfig> = _remoteBezelMode.asStateFlow()

    private val _showLaunchIntro = MutableStateFlow(false)

    /**
     * Compose snapshot maps, mutated in place rather than replaced as a whole like the flow
     * values.
     */
    val workspaceDrafts = mutableStateMapOf<String, String>()
    val otherUnread = mutableStateMapOf<String, Int>()

    private val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())

    private val _listenMeta = MutableStateFlow<Map<String, String>>(emptyMap())
    val listenMeta: StateFlow<Map<String, String>> = _listenMeta.asStateFlow()

    private val _snugSpec = MutableStateFlow(SnugSpec())

    private val _windowPreviews = MutableStateFlow<Map<String, String>>(emptyMap())
    val windowPreviews: StateFlow<Map<String, String>> = _windowPreviews.asStateFlow()

    /**
     * Immutable record of the device, pin and bot from an alert link, compared by value.
     */
    data class WatchTarget(val targetId: String, val pinId: String, val botId: String)
}
