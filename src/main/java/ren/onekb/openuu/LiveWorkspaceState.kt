/*
 * Holds one serializable snapshot of a live workspace: its text fields, flags, skill list and
 * material map; only bot may be omitted, defaulting to null.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class LiveWorkspaceState(
    val bot: BotLive? = null,
    val task: String,
    val trigger: String,
    val name: String,
    val endOnly: Boolean,
    val agent: Boolean,
    val shared: Boolean,
    val prompt: String,
    val suggestion: String,
    val notes: String,
    val evidence: String,
    val skills: List<String>,
    val materials: Map<String, String>,
    val excluded: List<String>,
)
