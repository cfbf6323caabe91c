/*
 * Touch scrolling of the remote canvas: a scroll gesture with phases, then an inertial fling that
 * decays frame by frame. Positions are 0..1 of the video, deltas are screen pixels. Every event
 * goes to the sender with a phase (1 began, 2 changed, 4 ended) or, during the fling, a momentum
 * phase (1 began, 2 changed, 3 ended).
 */
package scroll

import androidx.compose.runtime.withFrameNanos
import kotlin.math.exp
import kotlin.math.hypot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class InertialScroll(
    val scope: CoroutineScope,
    private val send: (x: Float, y: Float, dx: Float, dy: Float, phase: Int, momentumPhase: Int) -> Unit,
) {
    var dragging = false
    var lastX = 0.5f
    var lastY = 0.5f
    var lastTimeNanos = 0L
    var velocityX = 0f
    var velocityY = 0f
    var flingJob: Job? = null

    fun begin(x: Float, y: Float, tNanos: Long) {
        cancelFling()
        dragging = true
        lastX = x.coerceIn(0f, 1f)
        lastY = y.coerceIn(0f, 1f)
        lastTimeNanos = tNanos
        velocityX = 0f
        velocityY = 0f
        emit(lastX, lastY, 0f, 0f, 1, 0)
    }

    fun emit(x: Float, y: Float, dx: Float, dy: Float, phase: Int, momentumPhase: Int) = send(x, y, dx, dy, phase, momentumPhase)

    // Velocity decays at 3.6 per second; the fling stops below 18 px/s.
    suspend fun fling(vx: Float, vy: Float) {
        var velX = vx
        var velY = vy
        var momentumPhase = 1
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            val dt = (now - last).coerceIn(1_000_000L, 50_000_000L) / 1e9f
            last = now
            val decay = exp(-3.6f * dt)
            velX *= decay
            velY *= decay
            if (hypot(velX, velY) < 18f) break
            emit(lastX, lastY, velX * dt, velY * dt, 0, momentumPhase)
            momentumPhase = 2
        }
        emit(lastX, lastY, 0f, 0f, 0, 3)
    }

    /** Stops a running fling; the host is told the momentum ended. */
    fun cancelFling() {
        val job = flingJob
        flingJob = null
        if (job != null && job.isActive) {
            job.cancel()
            emit(lastX, lastY, 0f, 0f, 0, 3)
        }
    }

    /** Stops everything: the fling, and a scroll still in progress ends. */
    fun cancel() {
        cancelFling()
        if (dragging) {
            dragging = false
            emit(lastX, lastY, 0f, 0f, 4, 0)
        }
    }
}
