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

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.a_2
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemoteListenSessionSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.prineren.remote.core.protocol.RemoteWatchAlertPush
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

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
    private val _inAppWatchAlert = MutableStateFlow<RemoteWatchAlertPush?>(null)
    
    private val _listenSessions = MutableStateFlow<List<RemoteListenSessionSummary>>(emptyList())
    val listenSessions: StateFlow<List<RemoteListenSessionSummary>> = _listenSessions.asStateFlow()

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

    internal val _inRemoteWorkspace = MutableStateFlow(false)
    internal val _remoteApps = MutableStateFlow<List<RemoteAppSummary>>(emptyList())
    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())
    private val _pendingRemotePinId = MutableStateFlow<String?>(null)
    internal val _videoStage = MutableStateFlow<String?>(null)
    private val _touchFeedback = MutableStateFlow<PrineRenTouchFeedback?>(null)
    internal val _allowControl = MutableStateFlow(false)
    private val _follows = MutableStateFlow<List<FollowStatus>>(emptyList())
    val follows: StateFlow<List<FollowStatus>> = _follows.asStateFlow()
    private val _activeListenPinId = MutableStateFlow<String?>(null)
    val activeListenPinId: StateFlow<String?> = _activeListenPinId.asStateFlow()
    private val _privacyCurtainEnabled = MutableStateFlow(false)
    private val _privacyLockOnExit = MutableStateFlow(false)
    private val _privacyStatusMessage = MutableStateFlow<String?>(null)
    private val _virtualDisplayEnabled = MutableStateFlow(false)
    internal val _activeAdaptState = MutableStateFlow(PrineRenAdaptState())
    private val _selectedPinId = MutableStateFlow<String?>(null)
    /**
     * Drafts and skills keyed by pin id. Each snapshot trims their keys to the pins that still
     * have watch rules.
     */
    private val workspaceDrafts: SnapshotStateMap<String, String> = mutableStateMapOf()
    private val workspaceSkills: SnapshotStateMap<String, String> = mutableStateMapOf()
    private val _detailTab = MutableStateFlow(PrineRenDetailTab.WATCH)
    /**
     * Unread counts keyed by device id. The snapshot handler clears the entry for the last
     * connected device.
     */
    private val otherUnread: SnapshotStateMap<String, Int> = mutableStateMapOf()
    internal val _watchRules = MutableStateFlow<Map<String, PrineRenWatchRuleState>>(emptyMap())
    val watchRules: StateFlow<Map<String, PrineRenWatchRuleState>> = _watchRules.asStateFlow()
    private val _listenMeta = MutableStateFlow<Map<String, PrineRenListenMeta>>(emptyMap())
    val listenMeta: StateFlow<Map<String, PrineRenListenMeta>> = _listenMeta.asStateFlow()
    private val _hostScreenLocked = MutableStateFlow(false)
    private val _keepAwakeActive = MutableStateFlow(false)
    private val _candidateWindows = MutableStateFlow<List<PrineRenCandidateWindow>>(emptyList())
    private val _isLoadingCandidates = MutableStateFlow(false)
    /**
     * Base64 previews keyed by window brief. This handler only adds entries, and only for a window
     * of the active app.
     */
    private val _windowPreviews = MutableStateFlow<Map<AppWindowBrief, String>>(emptyMap())

    /**
     * Unknown subtypes fall through the when and are ignored. In most branches a payload that
     * fails to decode returns before any state changes; watch_candidates is the exception, because
     * it still ends loading.
     */
    private fun handlePrineRenExtension(subType: String, data: String) {
        when (subType) {
            "watch_pins_snapshot" -> {
                // A malformed snapshot is ignored entirely, and the previous pins, rules and flags
                // stay in place.
                val payload = runCatching { extJson.decodeFromString(PrineRenWatchSnapshotPayload.serializer(), data) }.getOrNull() ?: return
                val watchableWindowPins = filterAppWindowPins(payload.pins)
                // When control is lost, any remote drag is released first. When control is lost or
                // the host screen is locked, the studio is cleared with updateStudio(null). Both
                // steps run before the new flags are published.
                if (!payload.allowControl) {
                    releaseRemoteDrag()
                }
                if (!payload.allowControl || payload.hostScreenLocked) {
                    updateStudio(null)
                }
                _allowControl.value = payload.allowControl
                _follows.value = payload.follows
                _watchedPins.value = watchableWindowPins
                val pinIds = watchableWindowPins.map { it.id }.toSet()
                // Drops thumbnails of pins that are no longer watched. Example: thumbnails for a,
                // b and c with watched pins a and c leave a and c.
                _pinThumbnails.value = _pinThumbnails.value.filterKeys { it in pinIds }
                // The in-app alert is cleared once its pin has vanished. When there is no alert,
                // the pinId is null, which is not in the set, so null is simply assigned again.
                if (_inAppWatchAlert.value?.pinId !in pinIds) _inAppWatchAlert.value = null
                _watchRules.value = payload.watchRules
                // Clears the unread count stored under the id of the last connected device.
                otherUnread.remove(prefs.getString("last_connected_device_id", "") ?: "")
                // Drafts and skills survive only for pins that still have a watch rule in this
                // payload.
                workspaceDrafts.keys.retainAll(payload.watchRules.keys)
                workspaceSkills.keys.retainAll(payload.watchRules.keys)
                _hostScreenLocked.value = payload.hostScreenLocked
                offerStudioEnrollment()
                _keepAwakeActive.value = payload.keepAwakeActive
                val selectedId = _selectedPinId.value
                // Clears the selection when the selected pin is no longer among the watched pins,
                // so the detail view never points at a missing pin.
                if (selectedId != null && watchableWindowPins.none { it.id == selectedId }) _selectedPinId.value = null
                resolveWatchNotification()
                decodeIconsFromPins(watchableWindowPins)
                
                // 待定目标尚无 Bundle 时，按待处理的 pin 补全窗口目标后再切换
                val pendingTarget = pendingWindowTarget
                // Only a pending target whose bundle id is present but blank gets completed. A
                // null bundle id makes the safe call yield null, which is not true, so the step is
                // skipped.
                if (pendingTarget != null && pendingTarget.bundleId?.isBlank() == true) {
                    val matchingPin = watchableWindowPins.find { it.id == _pendingRemotePinId.value }
                    if (matchingPin != null) {
                        // The target is rebuilt from the pending pin's bundle and its window id
                        // converted to Int, with 0 when the pin has no window id, and then
                        // selected.
                        pendingWindowTarget = RemoteWindowTarget(
                            bundleId = matchingPin.bundleID,
                            windowId = matchingPin.windowId?.toInt() ?: 0
                        )
                        selectPendingRemoteWindow()
                    }
                }
            }
            "touch_native_feedback" -> {
                val feedback = runCatching {
                    extJson.decodeFromString(PrineRenTouchFeedback.serializer(), data)
                }.getOrNull() ?: return
                // Feedback is published only while in the remote workspace with control allowed,
                // and only if appliesTo accepts the active window id.
                if (_inRemoteWorkspace.value && _allowControl.value && feedback.appliesTo(activeWindowIdAtomic)) {
                    _touchFeedback.value = feedback
                }
            }
            "capture_state" -> {
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                // A missing windowId reads as 0 through optLong and is rejected, as is any window
                // other than the active one.
                val windowId = payload.optLong("windowId").toInt()
                if (windowId == 0 || windowId != activeWindowIdAtomic) return
                when (payload.optString("state")) {
                    "streaming" -> {
                        val stage = _videoStage.value
                        // compareAndSet makes the move to in-transit happen once even under races.
                        // A keyframe is requested only when leaving recovering or failed. Example:
                        // recovering becomes in_transit and a keyframe is requested; waiting
                        // becomes in_transit with no request.
                        if (stage in listOf("ws.video_waiting", "ws.video_recovering", "ws.video_failed") &&
                            _videoStage.compareAndSet(stage, "ws.video_in_transit") &&
                            stage != "ws.video_waiting"
                        ) requestKeyframeForWindow(windowId)
                    }
                    "recovering" -> beginVideoStartup(windowId, "ws.video_recovering")
                    "failed" -> beginVideoStartup(windowId, "ws.video_failed")
                }
            }
            "watch_candidates" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenCandidatesPayload.serializer(), data)
                }.getOrNull()
                // Loading ends even if decoding fails, but the candidate list is replaced only by
                // a decoded payload whose windows are present.
                _isLoadingCandidates.value = false
                payload?.windows?.let { _candidateWindows.value = it }
            }
            "workspace_preview" -> {
                // 仅在允许控制且处于远程工作台内时消费预览
                if (!_allowControl.value || !_inRemoteWorkspace.value) return
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val requestId = payload.optString("requestId")
                val bundleId = payload.optString("bundleId")
                // A reply must match both the outstanding request id and the active bundle id,
                // compared case-insensitively. Stale or foreign previews are dropped.
                if (
                    requestId != previewRequest ||
                    !bundleId.equals(_activeAdaptState.value.bundleId, ignoreCase = true)
                ) return
                val requestedWindowId = payload.optLong("windowId").toInt()
                val requestedPid = payload.optLong("pid")
                val imageBase64 = payload.optString("imageBase64")
                // The window must belong to the matching remote app and match both the window id
                // and a positive pid. A missing pid reads as 0 and rejects the preview.
                val brief = _remoteApps.value
                    .firstOrNull { it.bundleId.equals(bundleId, ignoreCase = true) }
                    ?.windows
                    ?.firstOrNull { it.windowId == requestedWindowId && it.ownerPid == requestedPid && requestedPid > 0 }
                    ?: return
                // Only non-empty images of at most 60,000 Base64 characters are stored. A new
                // image for the same brief replaces the old one.
                if (imageBase64.length in 1..60_000) _windowPreviews.value = _windowPreviews.value + (brief to imageBase64)
            }
            "session_target_unavailable" -> {
                if (!_inRemoteWorkspace.value) return
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val windowId = payload.optLong("windowId").toInt()
                val pinId = payload.optString("pinId", "").takeIf { it.isNotBlank() }
                val bundleId = payload.optString("bundleId", "").takeIf { it.isNotBlank() }
                val target = pendingWindowTarget
                // Matching uses the first field present: the pin id against the pending pin;
                // otherwise the window id against the pending target's window, or the active
                // window if there is no target; otherwise the bundle id against the pending
                // target. A message with none of these matches nothing.
                val matchesCurrentSession = when {
                    pinId != null -> pinId == _pendingRemotePinId.value
                    windowId != 0 -> windowId == (target?.windowId ?: activeWindowIdAtomic)
                    bundleId != null -> bundleId.equals(target?.bundleId, ignoreCase = true)
                    else -> false
                }
                if (!matchesCurrentSession) return
                // 无待定目标且当前窗口已关闭时，改开同一应用的其他窗口，没有则退回监控
                if (target == null && windowId != 0 && payload.optBoolean("closed")) {
                    val app = _remoteApps.value.firstOrNull { it.bundleId.equals(_activeAdaptState.value.bundleId, ignoreCase = true) }
                    // The candidates are the active app's windows minus the closed one. If the app
                    // is not found, the list is empty.
                    val remainingWindows = app
                        ?.windows
                        .orEmpty()
                        .filterNot { it.windowId == windowId }
                    // Prefers the previous window if it is still open, then the first remaining
                    // window. Example: windows 5, 7 and 9 with 7 closed and previousWindowId 9
                    // picks 9.
                    val target = remainingWindows.firstOrNull { it.windowId == previousWindowId }
                        ?: remainingWindows.firstOrNull()
                    if (app != null && target != null) {
                        // The app library is requested again before the app is reopened on the
                        // chosen window.
                        requestHostAppLibrary(false)
                        openHostApp(app, target.windowId)
                    } else {
                        // With no other window, the selection is cleared and the view leaves the
                        // remote workspace for the monitor.
                        _selectedPinId.value = null
                        exitRemoteToMonitor()
                    }
                    return
                }
                // Every other matching case shows the unavailable notice. This covers a window
                // that was not closed, a pending target, and a pin or bundle match.
                showRemoteWindowUnavailable()
            }
            "adapt_state" -> {
                val state = runCatching {
                    extJson.decodeFromString(PrineRenAdaptState.serializer(), data)
                }.getOrNull() ?: return
                // The expected bundle comes from the pending target first, then from the topology
                // entry of the active window. If neither yields one, any incoming state is
                // accepted.
                val targetBundleId = pendingWindowTarget?.bundleId
                    ?: _windowTopology.value.firstOrNull { it.windowId == activeWindowIdAtomic }?.bundleId
                if (targetBundleId.isNullOrEmpty() || targetBundleId.equals(state.bundleId, ignoreCase = true)) {
                    _activeAdaptState.value = state
                    // Only a state tied to a pin and outside the full-desktop bundle updates the
                    // virtual-display flag, which is also persisted to preferences.
                    if (!state.bundleId.equals("__openuu_full_desktop__") && !state.pinId.isNullOrBlank()) {
                        _virtualDisplayEnabled.value = state.useVirtualDisplay
                        prefs.edit().putBoolean("use_virtual_display_smart_v2", state.useVirtualDisplay).apply()
                    }
                }
            }
            "watch_thumbnails" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenThumbnailsPayload.serializer(), data)
                }.getOrNull() ?: return
                // An empty batch changes nothing. Otherwise thumbnails merge into the existing
                // map, skipping pins that are not currently watched.
                if (payload.thumbnails.isEmpty()) return
                val nextThumbnails = _pinThumbnails.value.toMutableMap()
                val activePinIds = _watchedPins.value.map { it.id }.toSet()
                payload.thumbnails.forEach { thumbnail ->
                    if (thumbnail.pinId in activePinIds) nextThumbnails[thumbnail.pinId] = thumbnail
                }
                _pinThumbnails.value = nextThumbnails
            }
            "watch_pin_created" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenPinCreatedPayload.serializer(), data)
                }.getOrNull() ?: return
                // A newly created pin becomes selected on the watch tab. A fresh snapshot is
                // requested so the pin list includes it.
                _selectedPinId.value = payload.pinId
                _detailTab.value = PrineRenDetailTab.WATCH
                requestPrineRenSnapshot()
            }
            "watch_alert_push" -> {
                val pushData = runCatching {
                    extJson.decodeFromString(RemoteWatchAlertPush.serializer(), data)
                }.getOrNull() ?: return
                // The alert is published in-app before any notification work, so it appears even
                // without notification permission.
                _inAppWatchAlert.value = pushData

                val currentCtx = appContext
                val devId = prefs.getString("last_connected_device_id", "") ?: ""
                val nm = currentCtx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

                // The channel is created only when it does not exist yet. Later alerts reuse it.
                if (nm != null && nm.getNotificationChannel("prineren_watch_alerts") == null) {
                    val ch = NotificationChannel("prineren_watch_alerts", "盯屏与 AI 提醒", NotificationManager.IMPORTANCE_HIGH)
                    ch.description = "应用异常或关键动态提醒，点击查看对应记录"
                    ch.enableVibration(true)
                    nm.createNotificationChannel(ch)
                }

                // Runtime POST_NOTIFICATIONS permission exists only from API 33. Below that,
                // posting is treated as allowed.
                val hasPermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    androidx.core.content.ContextCompat.checkSelfPermission(currentCtx, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED
                } else { true }

                if (hasPermission) {
                    // A tap opens the main activity with a view URI that carries the device, pin
                    // and alert ids. CLEAR_TOP with SINGLE_TOP reuses an existing instance instead
                    // of stacking a new one.
                    val openIntent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.Builder().scheme("prineren").authority("alert").appendQueryParameter("device", devId).appendQueryParameter("pin", pushData.pinId).appendQueryParameter("entry", pushData.alertId).build(), currentCtx, app.prineren.remote.MainActivity::class.java).apply { flags = android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP }
                    // The alert id's hash serves as both the PendingIntent request code and the
                    // notification id. A repeat of the same alert therefore updates its
                    // notification instead of adding another.
                    val pIntent = android.app.PendingIntent.getActivity(currentCtx, pushData.alertId.hashCode(), openIntent, android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT)

                    // A blank summary falls back to a text that names the app.
                    val safeSummary = pushData.summary.takeIf { it.isNotBlank() } ?: "点击查看 ${pushData.appName} 的记录"
                    var bitmap: Bitmap? = null
                    // A decode exception is swallowed and leaves bitmap null, so the notification
                    // falls back to text.
                    if (!pushData.thumbnailBase64.isNullOrBlank()) {
                        runCatching {
                            val bytes = android.util.Base64.decode(pushData.thumbnailBase64, android.util.Base64.DEFAULT)
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        }
                    }

                    val nBuilder = androidx.core.app.NotificationCompat.Builder(currentCtx, "prineren_watch_alerts")
                        .setSmallIcon(app.openuu.cn.R.drawable.ic_notification_mascot)
                        .setContentTitle("${pushData.appName} · ${pushData.headline}")
                        .setContentText(safeSummary)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setCategory(androidx.core.app.NotificationCompat.CATEGORY_MESSAGE)
                        .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)

                    // With a thumbnail, the notification expands to a big picture with the summary
                    // beneath it; otherwise it expands to the summary as big text.
                    if (bitmap != null) nBuilder.setLargeIcon(bitmap).setStyle(androidx.core.app.NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(safeSummary))
                    else nBuilder.setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(safeSummary))

                    // Posting is wrapped so that a failure here does not skip the snapshot request
                    // below.
                    runCatching { androidx.core.app.NotificationManagerCompat.from(currentCtx).notify(pushData.alertId.hashCode(), nBuilder.build()) }
                }
                // A snapshot is requested after every decoded alert, whether or not a notification
                // was posted.
                requestPrineRenSnapshot()
            }
            "workspace_follow_result" -> {
                val status = runCatching { JSONObject(data).getString("status") }.getOrNull() ?: return
                // Only these known statuses produce a toast, each under its own follow
                // localization key.
                if (status in listOf("started", "unshared", "requested", "shared", "declined", "unavailable")) {
                    showToast(L10n.t("follow.$status"))
                }
            }
            "listen_state" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenListenStatePayload.serializer(), data)
                }.getOrNull() ?: return
                // Sessions, the active listen pin and the per-pin meta are replaced together from
                // one payload, so they stay consistent.
                _listenSessions.value = payload.listenSessions
                _activeListenPinId.value = payload.activeListenPinId
                _listenMeta.value = payload.listenMeta
            }
            "privacy_state" -> {
                val payload = runCatching {
                    extJson.decodeFromString(PrineRenPrivacyStatePayload.serializer(), data)
                }.getOrNull() ?: return
                // The curtain flag, the lock-on-exit flag and the message are replaced together
                // from the same payload.
                _privacyCurtainEnabled.value = payload.privacyEnabled
                _privacyLockOnExit.value = payload.lockOnExit
                _privacyStatusMessage.value = payload.message
            }
            "workspace_studio_state" -> Unit
            "license_state" -> {
                val payload = runCatching { JSONObject(data) }.getOrNull() ?: return
                val kind = payload.optString("kind")
                // Trial and monthly licenses show their localized name with the expiry date in the
                // default locale's date format; a missing until_ms reads as 0. Grace shows its own
                // text, and other kinds show nothing.
                when (kind) {
                    "TRIAL", "MONTHLY" -> {
                        val expiry = DateFormat.getDateInstance().format(Date(payload.optLong("until_ms")))
                        showToast("${L10n.t("license.${kind.lowercase()}")} · $expiry")
                    }
                    "GRACE" -> showToast(L10n.t("license.grace"))
                }
            }
        }
    }
}
