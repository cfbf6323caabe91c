/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: a foundation call of the decompiled
 * code that no public library member takes as it stands.
 */
@file:JvmName("Foundation")

package remap.bridge

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** q.b1_2: the gesture block of detectTransformGestures (private to the library), carried to i.c_2.i. */
class TransformGestures(val panZoomLock: Boolean, val onGesture: (Offset, Offset, Float, Float) -> Unit)

/** i.c_2.i with that block: awaitEachGesture over it is detectTransformGestures. */
suspend fun detectTransformGestures(scope: PointerInputScope, gestures: TransformGestures) =
    scope.detectTransformGestures(gestures.panZoomLock, gestures.onGesture)
