/*
 * Describes a followed new window, its title and the window that was current before it.
 */
package ren.onekb.openuu

data class NewWindowFollowBanner(
    val windowId: Int,
    val title: String,
    val previousWindowId: Int,
)
