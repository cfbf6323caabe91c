/*
 * Pointer input of the full-screen snapshot viewer: pinch zoom and pan go to
 * TransformGestureHandler, which keeps the scale and the offset within the measured size.
 */
package app.remote.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("UNCHECKED_CAST")
class ZoomGestureHandler(
    val scale: M.c0_2,
    val offset: M.f0_2<*>,
    val size: M.f0_2<*>,
    continuation: Any?,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTransformGestures(onGesture = TransformGestureHandler(scale, offset, size) as (Offset, Offset, Float, Float) -> Unit)
    }
}
