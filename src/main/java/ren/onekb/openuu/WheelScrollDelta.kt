/*
 * Holds one wheel scroll step as separate X and Y float deltas.
 */
package ren.onekb.openuu

internal data class WheelScrollDelta(
    val deltaX: Float,
    val deltaY: Float,
)
