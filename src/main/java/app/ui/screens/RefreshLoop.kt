/*
 * Drives a per-frame refresh. It copies both flags into the PinAnimator, resets it with update(0F)
 * and bumps the sequence counter. It then awaits frames, handing each one to a FrameStep that
 * shares the state, the first frame time and the counter, and stops once nothing is active.
 */
package app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlin.jvm.internal.Ref

class RefreshLoop(
    private val state: PinAnimator,
    private val stopped: Boolean,
    private val pressedState: MutableState<Boolean>,
    private val selectedState: MutableState<Boolean>,
    private val sequenceCounter: MutableLongState,
) {
    suspend fun run() {
        state.pressed = pressedState.value
        state.selected = selectedState.value
        state.update(0F)
        sequenceCounter.longValue = sequenceCounter.longValue + 1L
        // Frame time of the first frame, shared with the per-frame step
        val lastFrame = Ref.LongRef()
        lastFrame.element = withFrameNanos { it }
        while (true) {
            // While pressed, the loop always continues. When only selected, it runs until both
            // pulse and highlight progress equal exactly 1F. Otherwise isActive() decides.
            val active = if (state.pressed) {
                true
            } else if (state.selected) {
                state.pulse.position != 1F || state.highlight.position != 1F
            } else {
                state.isActive()
            }
            if (!active || stopped) return
            withFrameNanos(FrameStep(state, lastFrame, sequenceCounter, 1))
        }
    }
}

/** One frame of the loop: steps the animator by the time since the last frame and bumps the counter. */
class FrameStep(
    private val state: PinAnimator,
    private val lastFrame: Ref.LongRef,
    private val sequenceCounter: MutableLongState,
    private val kind: Int,
) : (Long) -> Unit {
    override fun invoke(frameNanos: Long) {
        state.update((frameNanos - lastFrame.element) / 1_000_000_000F)
        lastFrame.element = frameNanos
        sequenceCounter.longValue = sequenceCounter.longValue + 1L
    }
}
