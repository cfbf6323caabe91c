/*
 * Turns raw wheel deltas into whole-line scroll steps. add accumulates scaled, sign-inverted
 * deltas for each axis as fractional lines, and drainReady hands out the whole part while keeping
 * the fraction. Flushes are throttled by a minimum interval since the last flush unless forced.
 * Pending motion is dropped after a long pause or a change of direction. hasWholeLinePending and
 * remainingFlushDelayMs let a caller decide when to call drainReady again.
 */
package ren.onekb.openuu

import kotlin.math.truncate

internal class MouseWheelScrollAccumulator(
    private val linesPerNotch: Float = DEFAULT_LINES_PER_NOTCH,
    private val minFlushIntervalMs: Long = DEFAULT_MIN_FLUSH_INTERVAL_MS,
    private val staleResetMs: Long = DEFAULT_STALE_RESET_MS,
    private val maxLinesPerFlush: Int = DEFAULT_MAX_LINES_PER_FLUSH,
) {
    private var pendingX = 0f
    private var pendingY = 0f
    /**
     * Long.MIN_VALUE marks that no event or flush has happened yet, and reset restores it.
     */
    private var lastEventMs = Long.MIN_VALUE
    private var lastFlushMs = Long.MIN_VALUE

    fun add(dx: Float, dy: Float, eventMs: Long) {
        // Non-finite deltas are ignored entirely and do not update the timestamp.
        if (dx.isInfinite() || dx.isNaN() || dy.isInfinite() || dy.isNaN()) return
        // A gap of staleResetMs or more clears leftovers, so an old fraction cannot add to a new
        // gesture.
        if (lastEventMs != Long.MIN_VALUE && eventMs - lastEventMs >= staleResetMs) {
            pendingX = 0f
            pendingY = 0f
        }
        lastEventMs = eventMs
        // Wheel deltas are inverted and scaled to lines.
        val incomingX = -dx * linesPerNotch
        val incomingY = -dy * linesPerNotch
        if (incomingX != 0f) {
            // A change of direction drops what is still pending the other way.
            if ((pendingX > 0f && incomingX < 0f) || (pendingX < 0f && incomingX > 0f)) {
                pendingX = 0f
            }
            pendingX += incomingX
        }
        if (incomingY != 0f) {
            if ((pendingY > 0f && incomingY < 0f) || (pendingY < 0f && incomingY > 0f)) {
                pendingY = 0f
            }
            pendingY += incomingY
        }
    }

    fun drainReady(nowMs: Long, force: Boolean = false): WheelScrollDelta? {
        if (!force && remainingFlushDelayMs(nowMs) > 0L) return null
        val rawDx = truncate(pendingX).toInt()
        val rawDy = truncate(pendingY).toInt()
        if (rawDx == 0 && rawDy == 0) return null
        // Only the returned amount is clamped, while pending drops by the raw count. With pending
        // 30.4 and a limit of 24, the result is 24, 0.4 stays pending, and the excess is
        // discarded.
        val dx = rawDx.coerceIn(-maxLinesPerFlush, maxLinesPerFlush)
        val dy = rawDy.coerceIn(-maxLinesPerFlush, maxLinesPerFlush)
        pendingX -= rawDx.toFloat()
        pendingY -= rawDy.toFloat()
        lastFlushMs = nowMs
        return WheelScrollDelta(dx.toFloat(), dy.toFloat())
    }

    fun hasWholeLinePending(): Boolean {
        return truncate(pendingX) != 0f || truncate(pendingY) != 0f
    }

    fun remainingFlushDelayMs(nowMs: Long): Long {
        if (lastFlushMs == Long.MIN_VALUE) return 0L
        return (minFlushIntervalMs - (nowMs - lastFlushMs)).coerceAtLeast(0L)
    }

    fun reset() {
        pendingX = 0f
        pendingY = 0f
        lastEventMs = Long.MIN_VALUE
        lastFlushMs = Long.MIN_VALUE
    }

    companion object {
        const val DEFAULT_LINES_PER_NOTCH = 3f
        const val DEFAULT_MIN_FLUSH_INTERVAL_MS = 12L
        const val DEFAULT_STALE_RESET_MS = 300L
        const val DEFAULT_MAX_LINES_PER_FLUSH = 24
    }
}
