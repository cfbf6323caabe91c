/*
 * Acts as one callable whose behaviour depends on mode: mode 0 casts its captured values to
 * Compose states and builds a remote workspace for the passed Context. Any other mode advances a
 * decaying fling by one frame, keeping time and velocity in shared Ref boxes between calls.
 */
package ren.onekb.openuu

import android.content.Context
import gesture.MotionTarget
import kotlin.jvm.internal.Ref
import kotlin.math.exp
import kotlin.math.hypot

class WorkspaceLambda(
    private val mode: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any = when (mode) {
        0 -> createRemoteWorkspace(
            inputExpanded = first as androidx.compose.runtime.MutableState<Boolean>,
            deviceControlExpanded = second as androidx.compose.runtime.MutableState<Boolean>,
            windows = third as androidx.compose.runtime.MutableState<List<WindowTopologyItem>>,
            currentWindowIdState = fourth as androidx.compose.runtime.MutableState<Int>,
            imeVisibleState = fifth as androidx.compose.runtime.MutableState<Boolean>,
            context = value as Context,
        )
        else -> {
            val frameTimeNanos = value as Long
            val frameLast = first as Ref.LongRef
            // The first frame only records its time and returns false, since no interval exists
            // yet.
            if (frameLast.element == 0L) {
                frameLast.element = frameTimeNanos
                false
            } else {
                // The frame gap is clamped to 1–50 ms and then turned into seconds, so a 16 ms gap
                // gives a dt of 0.016.
                val dt = (frameTimeNanos - frameLast.element).coerceIn(1_000_000L, 50_000_000L) / 1_000_000_000f
                frameLast.element = frameTimeNanos
                val vx = second as Ref.FloatRef
                val vy = third as Ref.FloatRef
                val speedX = vx.element
                val speedY = vy.element
                // Velocity decays exponentially at 3.6 per second; at a dt of 0.016 the decay is
                // exp(-0.0576), about 0.944.
                val decay = exp(-3.6f * dt.coerceIn(0f, 0.05f)).toFloat()
                vx.element = speedX * decay
                vy.element = speedY * decay
                val nextDx = vx.element * dt
                val nextDy = vy.element * dt
                val speed = hypot(vx.element.toDouble(), vy.element.toDouble()).toFloat()
                val target = fourth as MotionTarget
                // The fling ends when speed drops under 18 or both steps are under 0.08: action 3
                // is sent with zero deltas and the call returns true.
                if (speed < 18f || (kotlin.math.abs(nextDx) < 0.08f && kotlin.math.abs(nextDy) < 0.08f)) {
                    target.sender.send(target.x, target.y, 0f, 0f, 0, 3)
                    true
                } else {
                    val firstScrollEvent = fifth as Ref.BooleanRef
                    // The first moving step goes out as action 1, and later ones as action 2.
                    val action = if (firstScrollEvent.element) 1 else 2
                    firstScrollEvent.element = false
                    target.sender.send(target.x, target.y, nextDx, nextDy, 0, action)
                    false
                }
            }
        }
    }
}
