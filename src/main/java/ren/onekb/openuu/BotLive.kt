/*
 * Holds a serializable snapshot of one bot's live state; canResume, quickStart and canUnshare fall
 * back to their defaults when absent from decoded input.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class BotLive(
    val id: String, val name: String, val status: String,
    val focus: String, val result: String, val paused: Boolean,
    val canAsk: Boolean,
    val profiles: Map<String, String>,
    val canResume: Boolean = true,
    val pending: List<PrineRenWatchTimelineItem>,
    val quickStart: String? = null,
    val canUnshare: Boolean = false,
)
