/*
 * Turns a stream of pointer events into remote mouse input: mouse presses, drags, releases, hover
 * moves and wheel scrolls become dispatchMouseEvent and dispatchScrollEvent calls on the view
 * model. Positions go through screenToNormalized using the State layout values. State that must
 * outlive a single event lives in Ref boxes supplied by the caller: the last mouse position, the
 * held button, the wheel anchor, the flush job and the hover timestamp. Wheel deltas are batched
 * by MouseWheelScrollAccumulator, and a coroutine launched in scope flushes any leftover after a
 * delay.
 */
package ren.onekb.openuu

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.isTertiaryPressed
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import scroll.InertialScroll

// The pointer loop's form: the boxes start from the session (cursor centred, no button held) and
// hand the flush job, held button and last position back to it when the loop ends.
internal suspend fun AwaitPointerEventScope.handleRemotePointerEvents(
    session: RemotePointerSession, inertialScroll: InertialScroll, touchMode: TouchMode?, viewModel: OpenUUViewModel,
    wheelAccumulator: MouseWheelScrollAccumulator, scope: CoroutineScope, currentPlacedPopovers: State<*>,
    currentBaseRect: State<*>, currentZoom: State<*>, currentFillScale: State<*>, currentEffectivePan: State<*>,
    activeWindowId: Int, edgeMarginPx: Float, currentContainerSize: State<*>, currentPan: State<*>,
    currentImeOcclusionPx: State<*>, currentAnimatedImeLiftY: State<*>, currentUseSplitFocus: State<*>,
    currentRawSplitPanX: State<*>, onZoomPanLatest: State<*>,
) {
    val lastMouse = Ref.ObjectRef<Offset>().apply { element = session.cursorPosition }
    val pressedButton = Ref.ObjectRef<Int?>().apply { element = session.pressedButton }
    val wheelFlushJob = Ref.ObjectRef<Job?>()
    try {
        handlePointerEvents(
            lastMouse, pressedButton, inertialScroll, Ref.ObjectRef<Offset>().apply { element = session.cursorPosition }, touchMode,
            viewModel, wheelAccumulator, wheelFlushJob, scope, Ref.LongRef(), currentPlacedPopovers, currentBaseRect, currentZoom,
            currentFillScale, currentEffectivePan, activeWindowId, edgeMarginPx, currentContainerSize, currentPan,
            currentImeOcclusionPx, currentAnimatedImeLiftY, currentUseSplitFocus, currentRawSplitPanX, onZoomPanLatest,
        )
    } finally {
        session.job = wheelFlushJob.element
        session.pressedButton = pressedButton.element
        session.lastPointerPosition = lastMouse.element
    }
}

// 处理底层鼠标指针与滚轮事件注入
internal suspend fun AwaitPointerEventScope.handlePointerEvents(
    lastMouse: Ref.ObjectRef<Offset>, pressedButton: Ref.ObjectRef<Int?>,

    inertialScroll: InertialScroll, latestWheelAnchor: Ref.ObjectRef<Offset>,
    touchMode: TouchMode?, viewModel: OpenUUViewModel,
    wheelAccumulator: MouseWheelScrollAccumulator,
    wheelFlushJob: Ref.ObjectRef<Job?>,
    scope: CoroutineScope,
    lastHoverMoveMs: Ref.LongRef,
    currentPlacedPopovers: State<*>,

    currentBaseRect: State<*>,
    currentZoom: State<*>,
    currentFillScale: State<*>,
    currentEffectivePan: State<*>,
    activeWindowId: Int,
    edgeMarginPx: Float,
    currentContainerSize: State<*>,
    currentPan: State<*>,
    currentImeOcclusionPx: State<*>,
    currentAnimatedImeLiftY: State<*>,
    currentUseSplitFocus: State<*>,
    currentRawSplitPanX: State<*>,
    onZoomPanLatest: State<*>
) {
    // There is no exit, so the loop keeps awaiting events until the enclosing coroutine is
    // cancelled.
    while (true) {
        val event = awaitPointerEvent()
        val cs = event.type
        val touches = event.changes

        if (cs == PointerEventType.Press || cs == PointerEventType.Release) {
            // Only a mouse pointer counts here; touch presses are neither consumed nor dispatched.
            val c = touches.firstOrNull { it.type == PointerType.Mouse }
            if (c != null) {
                c.consume()
                // The position is refreshed on every mouse press or release, including a second
                // press while a button is already held.
                lastMouse.element = screenToNormalized(
                    currentPlacedPopovers, currentBaseRect, currentZoom, currentFillScale, currentEffectivePan, c.position
                )
                // The null guard makes a press while another button is held produce no dispatch,
                // so only the first button is tracked.
                if (event.type == PointerEventType.Press && pressedButton.element == null) {
                    inertialScroll.cancel()
                    // Secondary wins when secondary and tertiary are both down, and anything else,
                    // such as primary alone, maps to 0.
                    pressedButton.element = when {
                        event.buttons.isSecondaryPressed -> 1
                        event.buttons.isTertiaryPressed -> 2
                        else -> 0
                    }
                    dispatchMouseEvent(
                        viewModel, activeWindowId, currentPlacedPopovers, lastMouse.element,
                        1, pressedButton.element!!, 1
                    )
                } else if (event.type == PointerEventType.Release) {
                    // The release reports the button recorded at press time, not the one actually
                    // released. A release with nothing recorded sends nothing, but the state is
                    // still cleared.
                    pressedButton.element?.let { b ->
                        dispatchMouseEvent(
                            viewModel, activeWindowId, currentPlacedPopovers, lastMouse.element,
                            2, b, 1
                        )
                    }
                    pressedButton.element = null
                }
            }
        } else if (cs == PointerEventType.Scroll) {
            // This takes the first change of any pointer type, and its position is used only as
            // the anchor outside trackpad mode.
            val c = touches.firstOrNull()
            if (c != null) {
                inertialScroll.cancel()
                var sumDx = 0f
                var sumDy = 0f
                // Deltas from all changes are summed and every change is consumed, so each event
                // feeds one combined delta to the accumulator.
                for (t in touches) {
                    sumDx += t.scrollDelta.x
                    sumDy += t.scrollDelta.y
                    t.consume()
                }
                if (sumDx != 0f || sumDy != 0f) {
                    // In trackpad mode the wheel acts at the remote cursor held by the view model
                    // rather than under the pointer.
                    latestWheelAnchor.element = if (touchMode == TouchMode.TRACKPAD) {
                        viewModel.cursorPos.value
                    } else {
                        screenToNormalized(
                            currentPlacedPopovers, currentBaseRect, currentZoom, currentFillScale, currentEffectivePan, c.position
                        )
                    }

                    val nowMs = System.currentTimeMillis()
                    wheelAccumulator.add(sumDx, sumDy, nowMs)
                    // A non-forced drain returns a batch only when the accumulator judges one
                    // ready. A pending delayed flush is then cancelled, because this dispatch
                    // supersedes it.
                    val emit = wheelAccumulator.drainReady(nowMs, force = false)
                    if (emit != null) {
                        wheelFlushJob.element?.cancel()
                        wheelFlushJob.element = null
                        dispatchScrollEvent(
                            viewModel, currentPlacedPopovers, latestWheelAnchor.element, emit.deltaX, emit.deltaY, fromAndroid = false
                        )
                    } else if (wheelAccumulator.hasWholeLinePending()) {
                        // When nothing is ready but a whole line is pending, one delayed flush is
                        // started. A job that is still active is left alone rather than restarted,
                        // so further events never push its deadline back.
                        val existing = wheelFlushJob.element
                        if (existing == null || !existing.isActive) {
                            val delayMs = wheelAccumulator.remainingFlushDelayMs(nowMs)
                            wheelFlushJob.element = scope.launch {
                                if (delayMs > 0) delay(delayMs)
                                // The forced drain sends whatever remains after the wait. It reads
                                // latestWheelAnchor when it runs, so it uses the newest anchor,
                                // not the one at launch.
                                val drained = wheelAccumulator.drainReady(System.currentTimeMillis(), force = true)
                                if (drained != null) {
                                    dispatchScrollEvent(
                                        viewModel, currentPlacedPopovers, latestWheelAnchor.element, drained.deltaX, drained.deltaY, fromAndroid = false
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else if (cs == PointerEventType.Move) {
            val c = touches.firstOrNull { it.type == PointerType.Mouse }
            if (c != null) {
                // With a button held, every mouse move is a drag: it is consumed and sent
                // unthrottled with the held button.
                val b = pressedButton.element
                if (b != null) {
                    c.consume()
                    lastMouse.element = screenToNormalized(
                        currentPlacedPopovers, currentBaseRect, currentZoom, currentFillScale, currentEffectivePan, c.position
                    )
                    dispatchMouseEvent(
                        viewModel, activeWindowId, currentPlacedPopovers, lastMouse.element,
                        3, b, 1
                    )
                } else {
                    // Hover pointer updates: throttled to one per 16 ms; in trackpad mode the cursor also moves and auto-pans.
                    val nowMillis = System.currentTimeMillis()
                    // For example, a hover at 1000 ms is sent and stamped, one at 1010 ms is
                    // dropped, and one at 1016 ms passes. Hover changes are never consumed.
                    if ((nowMillis - lastHoverMoveMs.element) >= 16L) {
                        lastHoverMoveMs.element = nowMillis
                        val nPos = screenToNormalized(
                            currentPlacedPopovers, currentBaseRect, currentZoom, currentFillScale, currentEffectivePan, c.position
                        )
                        if (touchMode == TouchMode.TRACKPAD) {
                            viewModel.updateCursorPos(nPos)
                            autoPanForTrackpadCursor(
                                edgeMarginPx = edgeMarginPx,
                                zoom = currentZoom,
                                baseFillScale = currentFillScale,
                                baseRect = currentBaseRect,
                                containerSize = currentContainerSize,
                                effectivePan = currentEffectivePan,
                                pan = currentPan,
                                imeOcclusionPx = currentImeOcclusionPx,
                                animatedImeLiftYPx = currentAnimatedImeLiftY,
                                useSplitFocusPan = currentUseSplitFocus,
                                rawSplitPanX = currentRawSplitPanX,
                                onZoomPanLatest = onZoomPanLatest,
                                cursorNormalized = nPos,
                            )
                        }
                        // Hover is always sent with 0 as both button and last argument, unlike the
                        // 1 used by presses, drags and releases.
                        dispatchMouseEvent(
                            viewModel, activeWindowId, currentPlacedPopovers, nPos,
                            0, 0, 0
                        )
                    }
                }
            }
        }
    }
}
