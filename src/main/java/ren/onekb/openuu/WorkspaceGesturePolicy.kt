/*
 * Picks a two-finger intent by comparing movement with the touch slop; checks run in order, so
 * transform wins when dx exceeds both slop and dy.
 */
package ren.onekb.openuu

internal fun twoFingerIntent(
    wasScrolling: Boolean,
    wasTransforming: Boolean,
    dx: Float,
    dy: Float,
    touchSlop: Float,
    allowScrollOnVertical: Boolean = true
): TwoFingerIntent {
    return when {
        dx > touchSlop && dx > dy -> TwoFingerIntent.TRANSFORM
        // Vertical movement still transforms when scrolling is disallowed, or when a transform
        // began without scrolling.
        dy > touchSlop && (!allowScrollOnVertical || (!wasScrolling && wasTransforming)) -> TwoFingerIntent.TRANSFORM
        dy > touchSlop -> TwoFingerIntent.SCROLL
        else -> TwoFingerIntent.PENDING
    }
}
