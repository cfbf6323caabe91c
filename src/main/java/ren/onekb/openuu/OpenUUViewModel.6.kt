/*
 * Receives extension messages from the remote host, each tagged with a subtype and carrying a
 * string payload, and folds them into the state flows and Compose snapshot maps that the UI
 * observes. handlePrineRenExtension chooses a handler by subtype. Each handler decodes its payload
 * with either the lenient Json instance or JSONObject, and drops any message that fails to parse.
 * Handlers depend on each other's state: thumbnails, the in-app alert and the selection are pruned
 * to the pins of the latest snapshot. Video, preview and target-unavailable messages apply only
 * when they match the active window id, the pending window target or the pending pin id.
 * appContext and prefs must be set before messages arrive, because the snapshot and alert handlers
 * read them.
 */
package ren.onekb.openuu

import androidx.lifecycle.a_2

class OpenUUViewModel : a_2() {
    /**
     * Thumbnails keyed by pin id. Both the snapshot and the thumbnail handler keep only ids that
     * are present in the latest watched-pin list.
     */
    private val _pinThumbnails = MutableStateFlow<Map<String, RemotePinThumbnail>>(emptyMap())

    /**
     * Pins that survived filterAppWindowPins. The set of their ids is the reference for pruning
     * thumbnails, the in-app alert and the selected pin.
     */
    private val _watchedPins = MutableStateFlow<List<CompanionPinSummary>>(emptyList())

    // --- 私有可变状态流 ---

    /**
     * Volatile, so readers on other threads see the latest window id. capture_state rejects
     * windowId 0 outright, so 0 never matches a capture message.
     */
    @Volatile
    internal var activeWindowIdAtomic = 0
    /**
     * The window the workspace is switching to. When it is set, its bundle id and window id take
     * precedence over the active window when matching adapt_state and session_target_unavailable
     * messages.
     */
    private var pendingWindowTarget: RemoteWindowTarget? = null
    /**
     * Request id of the outstanding workspace preview. A preview reply with any other requestId is
     * discarded.
     */
    private var previewRequest: String? = null
    /**
     * Preferred fallback window when the current window is reported closed.
     */
    private var previousWindowId = 0

    internal lateinit var appContext: Context
    internal lateinit var prefs: SharedPreferences
    /**
     * Unknown keys are ignored, so extra host fields do not break decoding. explicitNulls = false
     * lets absent nullable fields decode as null instead of failing.
     */
    private val extJson = kotlinx.serialization.json.Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    internal val _videoStage = MutableStateFlow<String?>(null)
    internal val _allowControl = MutableStateFlow(false)
    private val _follows = MutableStateFlow<List<FollowStatus>>(emptyList())
    val follows: StateFlow<List<FollowStatus>> = _follows.asStateFlow()
    private val _privacyStatusMessage = MutableStateFlow<String?>(null)
    private val _virtualDisplayEnabled = MutableStateFlow(false)
    internal val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    /**
     * Drafts and skills keyed by pin id. Each snapshot trims their keys to the pins that still
     * have watch rules.
     */
    private val workspaceDrafts: SnapshotStateMap<String, String> = mutableStateMapOf()
    private val workspaceSkills: SnapshotStateMap<String, String> = mutableStateMapOf()
    /**
     * Unread counts keyed by device id. The snapshot handler clears the entry for the last
     * connected device.
     */
    private val otherUnread: SnapshotStateMap<String, Int> = mutableStateMapOf()
}
