/*
 * Carries the next active and previous window ids, an optional banner, and known window ids.
 */
package ren.onekb.openuu

data class WindowTopologyTransition(
    val nextActiveWindowId: Int,
    val nextPreviousWindowId: Int,
    val followBanner: NewWindowFollowBanner?,
    val knownNormalWindowIds: Set<Int>
)
