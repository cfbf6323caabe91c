/*
 * Runs a one-shot show-then-hide timeline: alpha snaps to opaque and holds, then either waits or
 * fades out. After that, state flips to true and onHidden fires. A true state makes any later run
 * return at once.
 */
package app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import app.update.FunctionDispatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AutoHideSequence(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
    private val state: MutableState<Boolean>,
    private val slideAlpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.value) {
            return
        }

        alpha.snapTo(1.0f)
        // Waits one frame after the snap before the timers start.
        withFrameNanos(FunctionDispatch(3))
        if (!visible) {
            scope.launch(block = FadeInAnimation(slideAlpha))
        }
        // The total hold is 450 + 250 = 700ms when visible, or 1550ms plus a 250ms fade when not.
        delay(if (visible) 450L else 1550L)

        if (visible) {
            delay(250L)
        } else {
            alpha.animateTo(
                targetValue = 0.0f,
                animationSpec = tween(
                    durationMillis = 250,
                    delayMillis = 0,
                ),
            )
        }

        // Checked again because state may have been set during the waits, which keeps onHidden to
        // one call.
        if (!state.value) {
            state.value = true
            onHidden.invoke()
        }
    }
}
