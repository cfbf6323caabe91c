/*
 * Holds back decoder input until a keyframe arrives; submit drains and retries once when enqueue
 * fails.
 */
package ren.onekb.openuu

internal class DecoderInputGate {
    var waitingForKeyframe: Boolean = true
        private set

    fun reset() {
        waitingForKeyframe = true
    }

    fun submit(
        isKeyframe: Boolean,
        enqueue: () -> Boolean,
        drain: () -> Unit,
    ): Boolean {
        if (waitingForKeyframe && !isKeyframe) return false

        // Set before enqueueing so both failure returns leave the gate waiting for a keyframe, as
        // reset does.
        waitingForKeyframe = true
        if (!enqueue()) {
            drain()
            if (!enqueue()) return false
        }
        waitingForKeyframe = false
        return true
    }
}
