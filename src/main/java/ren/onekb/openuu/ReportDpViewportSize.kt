/*
 * Passes the dp width and height straight to the callback, unchanged.
 */
package ren.onekb.openuu

/** 回报以 dp 计的视口宽高。 */
internal suspend fun reportDpViewportSize(
    onViewportDpSizeChanged: (Float, Float) -> Unit,
    dpW: Float,
    dpH: Float,
) {
    onViewportDpSizeChanged(dpW, dpH)
}
