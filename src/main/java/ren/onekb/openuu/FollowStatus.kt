/*
 * Serializable record of one followed app.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class FollowStatus(
    val id: String,
    val bundleID: String,
    val appName: String,
    val template: String,
    val paused: Boolean,
    val canRequest: Boolean = false,
) {
    /**
     * Trims the query, then matches if any of the three fields contains it, ignoring case, so a
     * blank query matches every entry.
     */
    fun matches(query: String): Boolean = listOf(appName, template, bundleID).any {
        it.contains(query.trim(), ignoreCase = true)
    }
}
