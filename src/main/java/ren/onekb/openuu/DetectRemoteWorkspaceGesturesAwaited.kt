/*
 * Suspends until the next pointer event arrives in this gesture scope.
 *
 * detectRemoteWorkspaceGestures is the trackpad recognizer of the remote canvas (direct touch is
 * the canvas's own touch loop): one finger moves the remote cursor, a tap clicks at the cursor (a
 * quick second tap double-clicks), a finger held still right-clicks, and a tap followed by a
 * moving touch drags with the button held. Two fingers scroll, or pinch and pan the picture, as
 * twoFingerIntent decides; three fingers tap or swipe vertically. Positions passed on are 0..1 of
 * the video.
 */
package ren.onekb.openuu

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import kotlin.math.abs

private suspend fun AwaitPointerEventScope.awaitedEvent() = awaitPointerEvent()

@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal suspend fun PointerInputScope.detectRemoteWorkspaceGestures(
    touchMode: TouchMode,
    allowControl: Boolean,
    haptic: HapticFeedback,
    magneticSnap: Boolean,
    baseRect: () -> Rect,
    zoom: () -> Float,
    zoomSingleFingerMode: () -> ZoomSingleFingerMode,
    pan: () -> Offset,
    cursor: () -> Offset,
    isOverPopover: (Offset) -> Boolean,
    isOverPopoverForTouchMode: (Offset) -> Boolean,
    onZoomPan: (Float, Offset) -> Unit,
    onCursorMove: (Offset) -> Unit,
    onHover: (Offset) -> Unit,
    onTap: (Offset, Int) -> Unit,
    onLongPress: (Offset) -> Unit,
    onDragStart: (Offset) -> Unit,
    onDrag: (Offset) -> Unit,
    onDragEnd: (Offset) -> Unit,
    onFlingCancel: () -> Unit,
    onScrollStart: (Offset) -> Unit,
    onScroll: (Offset, Float, Float) -> Unit,
    onScrollEnd: () -> Unit,
    onEdgeSplitSwipe: (Boolean) -> Unit,
    onThreeFingerTap: () -> Unit,
    onThreeFingerSwipe: (Boolean) -> Unit,
    onGestureVisual: (GestureVisualState) -> Unit,
) {
    if (!allowControl || touchMode != TouchMode.TRACKPAD) return
    var lastTapUptime = Long.MIN_VALUE / 2
    var lastTapCount = 0
    awaitEachGesture {
        val down = awaitFirstDown(requireUnconsumed = false)
        if (down.type == PointerType.Mouse) return@awaitEachGesture
        onFlingCancel()
        val afterTap = down.uptimeMillis - lastTapUptime < viewConfiguration.doubleTapTimeoutMillis
        var position = cursor()
        var maxPointers = 1
        var travel = Offset.Zero
        var moved = false
        var dragging = false
        var longPressed = false
        var intent = TwoFingerIntent.PENDING
        var spread = 0f
        var twoFingerTravel = 0f
        var upTime = down.uptimeMillis
        while (true) {
            val waitForLongPress = maxPointers == 1 && !moved && !longPressed && !afterTap
            val event = if (waitForLongPress) {
                val left = viewConfiguration.longPressTimeoutMillis - (upTime - down.uptimeMillis)
                withTimeoutOrNull(left.coerceAtLeast(1L)) { awaitedEvent() }
            } else {
                awaitedEvent()
            }
            if (event == null) {
                longPressed = true
                onGestureVisual(GestureVisualState(isLongPressArmed = true, longPressProgress = 1f))
                onLongPress(position)
                continue
            }
            val pressed = event.changes.filter { it.pressed }
            upTime = event.changes.first().uptimeMillis
            if (pressed.isEmpty()) break
            maxPointers = maxOf(maxPointers, pressed.size)
            when {
                maxPointers == 1 -> {
                    val delta = pressed.first().positionChange()
                    travel += delta
                    if (!moved && travel.getDistance() > viewConfiguration.touchSlop) {
                        moved = true
                        if (afterTap && !longPressed) {
                            dragging = true
                            onDragStart(position)
                            onGestureVisual(GestureVisualState(isDragging = true))
                        }
                    }
                    if (moved && !longPressed) {
                        // The cursor moves by the finger's travel over the zoomed video.
                        val rect = baseRect()
                        val scale = zoom()
                        position = Offset(
                            (position.x + delta.x / (rect.width * scale).coerceAtLeast(1f)).coerceIn(0f, 1f),
                            (position.y + delta.y / (rect.height * scale).coerceAtLeast(1f)).coerceIn(0f, 1f),
                        )
                        onCursorMove(position)
                        if (dragging) onDrag(position) else onHover(position)
                    }
                }
                pressed.size == 2 && maxPointers == 2 -> {
                    val panChange = event.calculatePan()
                    val zoomChange = event.calculateZoom()
                    if (intent == TwoFingerIntent.PENDING) {
                        spread += abs(zoomChange - 1f) * event.calculateCentroidSize()
                        twoFingerTravel += panChange.getDistance()
                        intent = twoFingerIntent(false, false, spread, twoFingerTravel, viewConfiguration.touchSlop)
                        if (intent == TwoFingerIntent.SCROLL) onScrollStart(position)
                    }
                    when (intent) {
                        TwoFingerIntent.SCROLL -> onScroll(position, panChange.x, panChange.y)
                        TwoFingerIntent.TRANSFORM -> onZoomPan(zoom() * zoomChange, pan() + panChange)
                        TwoFingerIntent.PENDING -> Unit
                    }
                }
                maxPointers >= 3 -> travel += event.calculatePan()
            }
            event.changes.forEach { it.consume() }
        }
        if (intent == TwoFingerIntent.SCROLL) onScrollEnd()
        when {
            maxPointers >= 3 -> {
                if (abs(travel.y) > 64.dp.toPx()) onThreeFingerSwipe(travel.y < 0f) else onThreeFingerTap()
            }
            maxPointers == 1 && dragging -> onDragEnd(position)
            maxPointers == 1 && !moved && !longPressed -> {
                lastTapCount = if (afterTap) lastTapCount + 1 else 1
                lastTapUptime = upTime
                onTap(position, lastTapCount)
            }
        }
        onGestureVisual(GestureVisualState())
    }
}
