/*
 * Pointer input of the full-screen snapshot viewer: a double tap toggles the zoom, and a tap
 * while the image is not zoomed closes the viewer by clearing the snapshot path.
 */
package app.remote.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("UNCHECKED_CAST")
class SnapshotGestureHandler(
    val scale: M.c0_2,
    val offset: M.f0_2<Offset?>,
    val state: M.f0_2<*>,
    continuation: Any?,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onDoubleTap = ScaleAnimationHandler(scale, offset, 1) as (Offset) -> Unit,
            onTap = ScaleAnimationHandler(scale, state as MutableState<Offset?>, 2) as (Offset) -> Unit,
        )
    }
}
