/*
 * Suspends until the next pointer event arrives in this gesture scope.
 */
package ren.onekb.openuu

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

private suspend fun AwaitPointerEventScope.awaitedEvent() = awaitPointerEvent()
