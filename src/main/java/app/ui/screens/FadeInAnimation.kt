/*
 * Animates the given alpha from its current value to fully opaque over 1050ms with no delay,
 * suspending until the animation finishes or its coroutine is cancelled.
 */
package app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class FadeInAnimation(
    private val alpha: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        alpha.animateTo(
            targetValue = 1.0f,
            animationSpec = tween(
                durationMillis = 1050,
                delayMillis = 0,
                easing = n.A_2.c,
            ),
        )
    }
}
