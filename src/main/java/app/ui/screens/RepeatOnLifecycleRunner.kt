/*
 * Runs AutoHideSequence each time the owner's lifecycle reaches STARTED and cancels it when the
 * lifecycle drops below that state. A sequence cut short therefore restarts from the alpha snap
 * when the owner returns.
 */
package app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

internal class RepeatOnLifecycleRunner(
    private val lifecycle: LifecycleOwner,
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
    private val state: MutableState<Boolean>,
    private val slideAlpha: Animatable<Float, AnimationVector1D>,
    private val onHidden: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val registry = lifecycle.lifecycle

        // repeatOnLifecycle suspends until the lifecycle is destroyed, so this invoke does not
        // return before then. Once state is true, each restart exits immediately.
        registry.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            AutoHideSequence(
                alpha = alpha,
                visible = visible,
                state = state,
                slideAlpha = slideAlpha,
                onHidden = onHidden,
            ),
        )
    }
}
