/*
 * Turns recognized pointer gestures into remote mouse events, zoom and pan updates and scroll
 * phases by handing a fixed, ordered set of callbacks to detectRemoteWorkspaceGestures. Most
 * inputs are lambdas that are read when a gesture fires. The `...Latest` parameters return the
 * callback to invoke, so each gesture uses the newest state rather than what existed when the
 * handler was built. All scroll callbacks share one InertialScroll. The update callback begins a
 * drag itself if none is active, and the end callback acts only while a drag is active.
 */
package ren.onekb.openuu

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.hypot
import kotlinx.coroutines.launch
import scroll.InertialScroll

/**
 * Pointer-input handler for the remote video canvas. It maps the recognized gestures
 * to remote mouse events, zoom/pan updates and inertial scrolling.
 */
internal class RemoteVideoCanvasGestureHandler(
    private val touchMode: TouchMode,
    private val allowControl: Boolean,
    private val haptic: HapticFeedback,
    private val currentBaseRect: () -> Rect,
    private val currentZoom: () -> Float,
    private val currentZoomSingleFingerMode: () -> ZoomSingleFingerMode,
    private val currentPan: () -> Offset,
    private val viewModel: OpenUUViewModel,
    private val currentPlacedPopovers: () -> List<*>,
    private val currentFillScale: () -> Float,
    private val currentTouchMode: () -> TouchMode,
    private val currentImeOcclusionPx: () -> Float,
    private val onZoomPanLatest: () -> (Float, Offset) -> Unit,
    private val edgeMarginPx: Float,
    private val activeWindowId: Int,
    private val onFocusedInputNormYLatest: () -> (Float) -> Unit,
    private val currentRightClickArmed: () -> Boolean,
    private val currentList: () -> ChatPanes?,
    private val onTransientToastLatest: () -> (String) -> Unit,
    private val inertialScroll: InertialScroll,
    private val onEdgeSplitSwipe: (Boolean) -> Unit,
    private val onThreeFingerTapLatest: () -> () -> Unit,
    private val onThreeFingerSwipeLatest: () -> (Boolean) -> Unit,
    private val gestureVisual: MutableState<GestureVisualState>,
    private val isOverPlacedPopover: (Offset) -> Boolean,
    private val isOverPlacedPopoverForTouchMode: (Offset) -> Boolean,
    private val dispatchMouseEvent: (pos: Offset, action: Int, button: Int, clickCount: Int) -> Unit,
    private val clampUserPanFor: (pan: Offset, zoom: Float) -> Offset,
    private val autoPanForTrackpadCursor: (edgeMarginPx: Float, cursor: Offset) -> Unit,
) {
    // Returns only when detectRemoteWorkspaceGestures returns inside the given pointer-input
    // scope.
    suspend fun run(
        scope: PointerInputScope,
    ) {
        // Arguments are positional, so their order must match the parameters of
        // detectRemoteWorkspaceGestures. Several lambdas share the type (Offset) -> Unit, so
        // swapping two of them would still compile but route a gesture to the wrong action.
        scope.detectRemoteWorkspaceGestures(
            touchMode,
            allowControl,
            haptic,
            false,
            currentBaseRect,
            currentZoom,
            currentZoomSingleFingerMode,
            currentPan,
            { viewModel.cursorPos.value },
            isOverPlacedPopover,
            isOverPlacedPopoverForTouchMode,
            { zoom: Float, pan: Offset ->
                val clampedZoom = zoom.coerceIn(1f, 4f)
                // At (almost) no zoom and without IME occlusion the pan is reset.
                val clampedPan =
                    if (clampedZoom <= 1.01f && currentFillScale() <= 1.01f && currentImeOcclusionPx() <= 1f) {
                        // The 1.01 and 1 tolerances keep float drift near the unzoomed state from
                        // leaving a stray pan. For example, zoom 1.005 with fill scale 1.0 and no
                        // IME occlusion yields Offset.Zero.
                        Offset.Zero
                    } else {
                        // A requested zoom of 5 is first clamped to 4, and the pan is then clamped
                        // for that zoom, not for the requested one.
                        clampUserPanFor(pan, clampedZoom)
                    }
                // The receiver is fetched on every update and then called with the clamped values.
                onZoomPanLatest()(clampedZoom, clampedPan)
            },
            { pos: Offset ->
                viewModel.updateCursorPos(pos)
                // The cursor is stored before auto-panning, so the view model already holds the
                // new position when the pan is adjusted.
                autoPanForTrackpadCursor(edgeMarginPx, pos)
            },
            { pos: Offset -> dispatchMouseEvent(pos, 0, 0, 0) },
            { pos: Offset, clicks: Int ->
                onFocusedInputNormYLatest()(pos.y)
                // The armed right click applies only in DIRECT_TOUCH mode. In every other case the
                // tap sends the normal click sequence.
                if (currentRightClickArmed() && currentTouchMode() == TouchMode.DIRECT_TOUCH) {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    viewModel.dispatchRightClickNormalized(pos.x, pos.y)
                } else {
                    // All three events go to the same position, with the gesture's click count
                    // passed to the last two. A double tap sends clicks = 2 on both.
                    dispatchMouseEvent(pos, 0, 0, 0)
                    dispatchMouseEvent(pos, 1, 0, clicks)
                    dispatchMouseEvent(pos, 2, 0, clicks)
                    if (clicks == 1) {
                        val panes = currentList()
                        // Split focus moves to RIGHT_CHAT only when all of these hold: a single
                        // click on a conversation row, no placed popovers, and the view model's
                        // active window equal to this handler's activeWindowId.
                        if (panes != null && panes.isConversationRow(pos.x, pos.y) &&
                            currentPlacedPopovers().isEmpty() &&
                            viewModel.activeWindowId.value == activeWindowId
                        ) {
                            viewModel.setSplitFocus(PrineRenSplitFocus.RIGHT_CHAT)
                        }
                    }
                }
            },
            { pos: Offset ->
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // This is the tap path's three-event pattern but with button 1 and click count 1,
                // preceded by haptic feedback.
                dispatchMouseEvent(pos, 0, 1, 0)
                dispatchMouseEvent(pos, 1, 1, 1)
                dispatchMouseEvent(pos, 2, 1, 1)
                onTransientToastLatest()(L10n.t("ws.toast_right_click"))
            },
            { pos: Offset ->
                dispatchMouseEvent(pos, 0, 0, 0)
                // Sends only the first two events of the click sequence. The next two callbacks
                // dispatch action 3 and action 2 on their own.
                dispatchMouseEvent(pos, 1, 0, 1)
            },
            { pos: Offset -> dispatchMouseEvent(pos, 3, 0, 1) },
            { pos: Offset -> dispatchMouseEvent(pos, 2, 0, 1) },
            { inertialScroll.cancelFling() },
            { pos: Offset -> inertialScroll.begin(pos.x, pos.y, System.nanoTime()) },
            { pos: Offset, dx: Float, dy: Float ->
                val scroll = inertialScroll
                val x = pos.x
                val y = pos.y
                val now = System.nanoTime()
                if (!scroll.dragging) {
                    scroll.begin(x, y, now)
                }
                // Positions are clamped to the 0..1 range before being stored and emitted.
                scroll.lastX = x.coerceIn(0f, 1f)
                scroll.lastY = y.coerceIn(0f, 1f)
                val last = scroll.lastTimeNanos
                // The time step is clamped to 1–100 ms, so a stalled or duplicated timestamp
                // cannot blow up the velocity. When there is no earlier timestamp, 1/60 s is used.
                val dt = if (last > 0L) {
                    (now - last).coerceIn(1_000_000L, 100_000_000L) / 1e9f
                } else {
                    1f / 60f
                }
                scroll.lastTimeNanos = now
                // Exponentially smoothed velocity estimate.
                scroll.velocityX = dx / dt * 0.42f + scroll.velocityX * (1f - 0.42f)
                scroll.velocityY = dy / dt * 0.42f + scroll.velocityY * (1f - 0.42f)
                // Phase code 2: scroll update.
                scroll.emit(scroll.lastX, scroll.lastY, dx, dy, 2, 0)
            },
            {
                val scroll = inertialScroll
                // Clearing dragging first means a repeated end call emits no second end event.
                if (scroll.dragging) {
                    scroll.dragging = false
                    // Phase code 4: scroll end.
                    scroll.emit(scroll.lastX, scroll.lastY, 0f, 0f, 4, 0)
                    // Speed is the Euclidean magnitude. A velocity of (30, 40) has magnitude 50
                    // and is dropped without a fling.
                    if (hypot(scroll.velocityX, scroll.velocityY) < 55f) {
                        scroll.velocityX = 0f
                        scroll.velocityY = 0f
                    } else {
                        // Each axis is clamped to ±4500 on its own. Any running fling job is
                        // cancelled before the new one launches, so at most one job is held in
                        // flingJob.
                        val flingX = scroll.velocityX.coerceIn(-4500f, 4500f)
                        val flingY = scroll.velocityY.coerceIn(-4500f, 4500f)
                        scroll.velocityX = 0f
                        scroll.velocityY = 0f
                        scroll.flingJob?.cancel()
                        scroll.flingJob = scroll.scope.launch {
                            scroll.fling(flingX, flingY)
                        }
                    }
                }
            },
            { toRight: Boolean -> onEdgeSplitSwipe(toRight) },
            { onThreeFingerTapLatest()() },
            { up: Boolean -> onThreeFingerSwipeLatest()(up) },
            { state: GestureVisualState -> gestureVisual.value = state },
        )
    }
}
