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

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import snug.SnugSpec
import app.update.UpdateFailed
import app.update.UpdateInstaller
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

    private val _tailscaleReady = MutableStateFlow(false)
    val tailscaleReady: StateFlow<Boolean> = _tailscaleReady.asStateFlow()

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

    private val _showsPairingPinPrompt = MutableStateFlow(false)
    val showsPairingPinPrompt: StateFlow<Boolean> = _showsPairingPinPrompt.asStateFlow()

    private val _linkQuality = MutableStateFlow<String?>(null)
    val linkQuality: StateFlow<String?> = _linkQuality.asStateFlow()

    private val _isDiscoveringNearby = MutableStateFlow(false)
    val isDiscoveringNearby: StateFlow<Boolean> = _isDiscoveringNearby.asStateFlow()

    private val _probeResults = MutableStateFlow<Map<String, String>>(emptyMap())
    val probeResults: StateFlow<Map<String, String>> = _probeResults.asStateFlow()

    private val _savedTargetInput = MutableStateFlow("")
    val savedTargetInput: StateFlow<String> = _savedTargetInput.asStateFlow()

    private val _savedPinInput = MutableStateFlow("")
    val savedPinInput: StateFlow<String> = _savedPinInput.asStateFlow()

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
    val popoverReadyIds: StateFlow<Set<Int>> = _popoverReadyIds.asStateFlow()

    private val _videoStage = MutableStateFlow<String?>(null)
    val videoStage: StateFlow<String?> = _videoStage.asStateFlow()

    private val _videoTelemetry = MutableStateFlow<String?>(null)
    val videoTelemetry: StateFlow<String?> = _videoTelemetry.asStateFlow()

    private val _touchMode = MutableStateFlow<String?>(null)
    val touchMode: StateFlow<String?> = _touchMode.asStateFlow()

    private val _rightClickArmed = MutableStateFlow(false)
    val rightClickArmed: StateFlow<Boolean> = _rightClickArmed.asStateFlow()

    private val _videoFitMode = MutableStateFlow<String?>(null)
    val videoFitMode: StateFlow<String?> = _videoFitMode.asStateFlow()

    private val _streamQualityPreset = MutableStateFlow<String?>(null)
    val streamQualityPreset: StateFlow<String?> = _streamQualityPreset.asStateFlow()

    private val _stickyModifiers = MutableStateFlow(0)
    val stickyModifiers: StateFlow<Int> = _stickyModifiers.asStateFlow()

    private val _remoteBanner = MutableStateFlow<String?>(null)
    val remoteBanner: StateFlow<String?> = _remoteBanner.asStateFlow()

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private val _touchFeedback = MutableStateFlow<String?>(null)
    val touchFeedback: StateFlow<String?> = _touchFeedback.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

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

    private val _privacyCurtainEnabled = MutableStateFlow(false)
    val privacyCurtainEnabled: StateFlow<Boolean> = _privacyCurtainEnabled.asStateFlow()

    private val _privacyLockOnExit = MutableStateFlow(false)
    val privacyLockOnExit: StateFlow<Boolean> = _privacyLockOnExit.asStateFlow()

    /**
     * Starts with a localized ready message, looked up once when the view model is created.
     */
    private val _privacyStatusMessage = MutableStateFlow(L10n.t("privacy.ready_to_apply"))
    val privacyStatusMessage: StateFlow<String> = _privacyStatusMessage.asStateFlow()

    private val _virtualDisplayEnabled = MutableStateFlow(false)
    val virtualDisplayEnabled: StateFlow<Boolean> = _virtualDisplayEnabled.asStateFlow()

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
    val showLaunchIntro: StateFlow<Boolean> = _showLaunchIntro.asStateFlow()

    private val _selectedPinId = MutableStateFlow<String?>(null)
    val selectedPinId: StateFlow<String?> = _selectedPinId.asStateFlow()

    /**
     * Compose snapshot maps, mutated in place rather than replaced as a whole like the flow
     * values.
     */
    val workspaceDrafts = mutableStateMapOf<String, String>()
    val workspaceSkills = mutableStateMapOf<String, List<String>>()
    val otherUnread = mutableStateMapOf<String, Int>()

    private val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    val watchRules: StateFlow<Map<String, PrineRenWatchRuleState>> = _watchRules.asStateFlow()

    private val _listenMeta = MutableStateFlow<Map<String, String>>(emptyMap())
    val listenMeta: StateFlow<Map<String, String>> = _listenMeta.asStateFlow()

    private val _keepAwakeActive = MutableStateFlow(false)
    val keepAwakeActive: StateFlow<Boolean> = _keepAwakeActive.asStateFlow()

    private val _isLoadingCandidates = MutableStateFlow(false)
    val isLoadingCandidates: StateFlow<Boolean> = _isLoadingCandidates.asStateFlow()

    private val _snugSpec = MutableStateFlow(SnugSpec())
    val snugSpec: StateFlow<SnugSpec> = _snugSpec.asStateFlow()

    private val _selectedEntryId = MutableStateFlow<String?>(null)
    val selectedEntryId: StateFlow<String?> = _selectedEntryId.asStateFlow()

    private val _windowPreviews = MutableStateFlow<Map<String, String>>(emptyMap())
    val windowPreviews: StateFlow<Map<String, String>> = _windowPreviews.asStateFlow()

    fun handleIncomingIntent(intent: Intent?) { // intent can be null
        if (intent == null) return
        val uri = intent.data ?: return
        if (!_canUseApp.value) {
            pendingLaunchIntent = intent
            return
        }
        // The scheme is lower-cased with Locale.ROOT so matching does not depend on the device
        // language; schemes and hosts not listed here fall through, and the intent is ignored.
        when (uri.scheme?.lowercase(Locale.ROOT)) {
            "openuu", "prineren-uu" -> {
                // The full URI string, query included, is handed on as if it had been scanned from
                // a QR code.
                val raw = uri.toString()
                connectWithScannedQr(raw)
            }

            "prineren" -> {
                when (uri.host?.lowercase(Locale.ROOT)) {
                    "pair", "connect" -> {
                        val raw = uri.toString()
                        connectWithScannedQr(raw)
                    }

                    "remote" -> {
                        val pinId = uri.getQueryParameter("pin").orEmpty()
                        // Keeps digits only, so a code of "12-34" becomes "1234"; a missing code
                        // becomes empty.
                        val updateCode = uri.getQueryParameter("code").orEmpty().filter(Char::isDigit)
                        handleRemoteOrAlertDeepLink(pinId, updateCode)
                    }

                    "alert" -> {
                        val deviceId = uri.getQueryParameter("device").orEmpty()
                        val pinId = uri.getQueryParameter("pin").orEmpty()
                        val botId = uri.getQueryParameter("entry").orEmpty()
                        // All three parameters must be non-blank to take the watch path; otherwise
                        // the link is handled like a remote link.
                        if (deviceId.isNotBlank() && pinId.isNotBlank() && botId.isNotBlank()) {
                            val targetEntry = _deviceBook.value.find { it.id == deviceId }
                            // An unknown device shows a toast and stops, leaving both pending
                            // fields untouched.
                            if (targetEntry == null) {
                                showToast(L10n.t("remote.window_unavailable"))
                                return
                            }
                            pendingDeepLinkPinId = null
                            pendingWatchTarget = WatchTarget(
                                targetId = deviceId,
                                pinId = pinId,
                                botId = botId,
                            )
                            // When connected, a fresh snapshot is requested. While a connection is
                            // in progress, nothing more is started. Otherwise the saved entry is
                            // connected.
                            if (_connectionPhase.value.isConnected) {
                                requestPrineRenSnapshot()
                            } else if (!_connectionPhase.value.isConnecting) {
                                connectToDeviceBookEntry(targetEntry)
                            }
                        } else {
                            // Falls back to a pinId parameter when pin is blank, so "?pinId=7"
                            // gives "7".
                            val actualPinId = pinId.ifBlank { uri.getQueryParameter("pinId").orEmpty() }
                            val updateCode = uri.getQueryParameter("code").orEmpty().filter(Char::isDigit)
                            handleRemoteOrAlertDeepLink(actualPinId, updateCode)
                        }
                    }
                }
            }
        }
    }

    fun installDownloadedApk(apkFile: File) {
        // Any exception from the installer is caught and turned into an UpdateFailed state with a
        // localized message; nothing is rethrown.
        runCatching { UpdateInstaller.install(appContext, apkFile) }
            .onFailure { _updateUiState.value = UpdateFailed(L10n.t("update.install_failed")) }
    }

    fun isSnugBundleExcluded(bundleId: String): Boolean {
        // Trimmed and lower-cased, so " Com.Example " is checked as "com.example". The excluded
        // set is compared as stored, so its entries match only in that form. Blank ids are never
        // excluded.
        val normalized = bundleId.trim().lowercase(Locale.ROOT)
        return normalized.isNotEmpty() && normalized in _snugSpec.value.excludedBundleIds
    }

    // Apps whose bundle id contains one of these fragments are treated as zoomable.
    fun isZoomableApp(bundleId: String): Boolean {
        // A true zoomSupported on the active adapt state wins for every id, even a blank one; null
        // or false falls through to the fragment list.
        if (_activeAdaptState.value.zoomSupported == true) return true
        val id = bundleId.lowercase(Locale.ROOT)
        if (id.isBlank()) return false
        // Substring match on the lower-cased id, so any id containing "terminal" anywhere, such as
        // "com.example.terminal2", counts as zoomable.
        return listOf("terminal", "iterm", "warp", "ghostty", "wezterm", "alacritty", "kitty", "vscode", "cursor", "windsurf", "trae", "antigravity", "xcode", "jetbrains", "zed", "obsidian", "chrome", "safari", "edgemac", "firefox", "brave", "browser", "notion", "feishu", "lark", "slack", "discord", "dingtalk", "xinwechat", "figma").any(id::contains)
    }

    /**
     * Asks the native bridge for the override JSON kept under the transport config directory's
     * absolute path, then parses it with NetworkOperationsSettings.fromJson.
     */
    internal fun networkOperationsSettings(): NetworkOperationsSettings = NetworkOperationsSettings.fromJson(OpenUUNativeBridge.nativeGetNetworkOverrideJson(getTransportConfigDirectory().absolutePath))

    fun isVpnTransportActive(): Boolean {
        // Looks only at the currently active network; a missing service, network or capabilities
        // object each gives false.
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    fun isWifiOrEthernetActive(): Boolean {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val activeNetwork = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
        // True when the active network uses either Wi-Fi or Ethernet transport.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun markEntryRead(pinId: String, entryId: String) {
        // Same guard as markVisibleRead, plus a non-blank entry id.
        if (!_allowControl.value || _follows.value == null || entryId.isBlank()) return
        // The bot id is null when the pin has no watch state or no live bot; it is passed on
        // unchanged.
        val botId = _watchRules.value[pinId]?.live?.bot?.id
        markVisibleRead(pinId, botId, listOf(entryId))
    }

    // Marks the bot's pending entries and all unread timeline entries as read;
    // with nothing to mark, the whole workspace is marked read instead.
    fun markPinAllRead(pinId: String) {
        if (!_allowControl.value || _follows.value == null) return
        val state = _watchRules.value[pinId]
        val pendingIds = (state?.live?.bot?.pending ?: emptyList()).map { it.id }
        val unreadIds = (state?.timelineItems ?: emptyList()).filter { it.unread == true }.map { it.id }
        // Unread ids come first and duplicates are dropped, so unread [a, b] and pending [b, c]
        // give [a, b, c]. A pin with no state yields two empty lists and falls to the workspace
        // message.
        val entryIds = (unreadIds + pendingIds).distinct()
        if (entryIds.isNotEmpty()) {
            markVisibleRead(pinId, state?.live?.bot?.id, entryIds)
        } else {
            val payload = JSONObject().put("pinId", pinId).toString()
            sendPrineRenExt("workspace_read", payload)
        }
    }

    fun markVisibleRead(pinId: String, botId: String?, entryIds: List<String>) {
        // An empty id list sends nothing, so callers need not check for one first.
        if (!_allowControl.value || entryIds.isEmpty() || _follows.value == null) return
        // org.json drops a key whose value is null, so a null botId leaves botId out of the
        // payload rather than sending it as null.
        val payload = JSONObject().put("pinId", pinId).put("botId", botId).put("entryIds", JSONArray(entryIds)).toString()
        sendPrineRenExt("workspace_read_items", payload)
    }

    /**
     * Immutable record of the device, pin and bot from an alert link, compared by value.
     */
    data class WatchTarget(val targetId: String, val pinId: String, val botId: String)
}
