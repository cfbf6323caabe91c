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

import a2.k_2
import a2.r
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow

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

    private var pendingWindowTarget: RemoteWindowTarget? = null

    private var previousWindowId: Int = 0

    private val appContext: Context = application.applicationContext

    private var lastSentClipHash: String? = null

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

    private val popoverDecoders = ConcurrentHashMap<Int, VideoDecoderSurface>()

    private val _linkQuality = MutableStateFlow<ControlEvent.LinkQuality?>(null)

    private val _inRemoteWorkspace = MutableStateFlow(false)

    private val _remoteApps = MutableStateFlow<List<RemoteAppSummary>>(emptyList())

    private val _windowTopology = MutableStateFlow<List<WindowTopologyItem>>(emptyList())

    private val _newWindowBanner = MutableStateFlow<NewWindowFollowBanner?>(null)

    private val _popoverReadyIds = MutableStateFlow<Set<Int>>(emptySet())

    private val _cursorKind = MutableStateFlow<String?>(null)

    private val _streamQualityPreset = MutableStateFlow(StreamQualityPreset.AUTO)

    private val _selectedPinId = MutableStateFlow<String?>(null)

    private fun handleControlEvent(event: ControlEvent) {
        when (event) {
            is ControlEvent.ListAppsResp -> {
                _remoteApps.value = RemoteAppSummary.grouped(event.apps)
                decodeIconsFromApps(event.apps)
                // Copied into locals so the null checks below smart-cast these mutable properties.
                val lostWindowId = this.lostWindowId
                val pendingWindowTarget = this.pendingWindowTarget
                if (lostWindowId != null && pendingWindowTarget != null && !k_2.A0(pendingWindowTarget.bundleId)) {
                    // Recovery only runs when the app list brings both a lost window and a pending
                    // target together.
                    val summary = _remoteApps.value.firstOrNull { r.e0(it.bundleId, pendingWindowTarget.bundleId) }
                    // The app that owned the lost window is gone or has no windows left
                    if (summary == null || summary.windows.isEmpty()) {
                        _selectedPinId.value = null
                        exitRemoteToMonitor()
                        return
                    }
                    // The lost window no longer exists, so reopen the app instead
                    if (summary.windows.none { it.windowId == lostWindowId }) {
                        openHostApp(summary)
                        return
                    }
                }
                selectPendingRemoteWindow()
            }

            is ControlEvent.WindowTopology -> {
                // Topology updates are ignored outside the remote workspace.
                if (!_inRemoteWorkspace.value) return
                val activeWindowIdAtomic = this.activeWindowIdAtomic
                // Looked up before _windowTopology is replaced, so the old entry is still
                // available if the active window is gone from the new list.
                val activeItem = _windowTopology.value.firstOrNull { it.windowId == activeWindowIdAtomic }
                // Small child windows without an icon are treated as popovers
                val windows = event.windows.map { item ->
                    if (item.kind == 1 && item.parentWindowId != 0 && k_2.A0(item.iconPngB64) &&
                        (item.width < 200f || item.height < 200f)
                    ) {
                        // For example, a kind 1 child window of 150 by 400 that meets the icon
                        // check becomes kind 2 because 150 is below 200, while a 300 by 300 window
                        // stays kind 1.
                        item.copy(kind = 2, iconPngB64 = "")
                    } else {
                        item
                    }
                }
                popoverWindowIds.clear()
                for (item in windows.filter { it.kind == 2 }) {
                    popoverWindowIds.add(item.windowId)
                }
                _windowTopology.value = windows
                val normalWindows = windows.filter { it.kind != 2 }
                // Release decoders of popovers that are no longer in the topology
                val alive = popoverWindowIds.toSet()
                // Iterates over a copy of the keys so entries can be removed during the loop.
                for (id in popoverDecoders.keys.toList()) {
                    if (id !in alive) {
                        popoverDecoders.remove(id)?.release()
                        _popoverReadyIds.value = _popoverReadyIds.value - id
                    }
                }
                // A pending target takes priority over the navigator, so the transition is not
                // evaluated at all.
                if (pendingWindowTarget != null) {
                    selectPendingRemoteWindow()
                    return
                }
                val transition = MultiWindowNavigator.evaluateTopologyUpdate(
                    normalWindows,
                    activeWindowIdAtomic,
                    knownNormalWindowIds,
                    previousWindowId,
                    _newWindowBanner.value,
                    activeItem,
                )
                // A known id missing from the new set means a window closed; for example, known
                // {3, 5} against new {3} triggers a library refresh.
                if (!transition.knownNormalWindowIds.containsAll(knownNormalWindowIds)) {
                    requestHostAppLibrary(false)
                }
                knownNormalWindowIds = transition.knownNormalWindowIds
                previousWindowId = transition.nextPreviousWindowId
                _newWindowBanner.value = transition.followBanner
                if (transition.nextActiveWindowId != activeWindowIdAtomic) {
                    // The active window disappeared: wait for it to come back
                    if (transition.nextActiveWindowId == 0) {
                        // The bundle id falls back to an empty string when the vanished window had
                        // no earlier topology entry.
                        awaitRemoteWindow(
                            RemoteWindowTarget(activeItem?.bundleId ?: "", activeWindowIdAtomic),
                            activeItem?.displayTitle,
                        )
                        // Recorded after awaitRemoteWindow so that the next ListAppsResp can check
                        // whether this id still exists.
                        lostWindowId = activeWindowIdAtomic
                        requestHostAppLibrary(false)
                        return
                    }
                    setRemoteFocus(transition.nextActiveWindowId)
                    // A keyframe is requested so that the newly focused window's stream can start
                    // decoding.
                    requestKeyframeForWindow(transition.nextActiveWindowId)
                }
            }

            is ControlEvent.LinkQuality -> {
                _linkQuality.value = event
                // Only the AUTO preset reacts to link changes; fixed presets are left as they are.
                if (_streamQualityPreset.value == StreamQualityPreset.AUTO) sendCurrentStreamQuality()
            }

            is ControlEvent.Cursor -> {
                _cursorKind.value = event.kind
            }

            is ControlEvent.ClipboardSync -> {
                // The hash check skips content whose hash equals the last one recorded here, so
                // the same clip is not written twice in a row.
                if (event.clipKind == 1 && event.text.isNotEmpty() && event.contentHash != lastSentClipHash) {
                    lastSentClipHash = event.contentHash
                    // The safe cast yields null if the service is unavailable, and the clipboard
                    // write is then skipped.
                    val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(ClipData.newPlainText("Tally", event.text))
                }
            }

            is ControlEvent.Notification -> {
                showRemoteBanner(RemoteNotificationBanner(
                    appBundleId = event.appBundleId,
                    title = event.title, subtitle = event.subtitle, body = event.body,
                ))
            }

            is ControlEvent.PrineRenExt -> {
                handlePrineRenExtension(event.kind, event.payloadJson)
            }

            else -> {}
        }
    }
}
