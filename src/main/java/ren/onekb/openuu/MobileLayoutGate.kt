/*
 * Decides when the decoded picture has taken the snug target's shape: its aspect ratio within 3%
 * of the target's on two polls in a row with the same size, or, failing that, once the wait has
 * run out.
 */
package ren.onekb.openuu

import kotlin.math.abs

internal class MobileLayoutGate(private val timeoutMs: Long = 2_500L) {
    private var lastWidth = 0
    private var lastHeight = 0

    fun ready(videoWidth: Int, videoHeight: Int, targetWidth: Int, targetHeight: Int, elapsedMs: Long): Boolean {
        if (elapsedMs >= timeoutMs) return true
        val settled = videoWidth == lastWidth && videoHeight == lastHeight
        lastWidth = videoWidth
        lastHeight = videoHeight
        if (videoWidth <= 0 || videoHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) return false
        val videoRatio = videoWidth.toFloat() / videoHeight
        val targetRatio = targetWidth.toFloat() / targetHeight
        return settled && abs(videoRatio - targetRatio) <= targetRatio * 0.03f
    }
}
