/*
 * This is a serializable preset with four required strings; prominent defaults to false when
 * absent.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

@Serializable
data class CompanionQuickPreset(
    val id: String,
    val label: String,
    val kind: String,
    val payload: String,
    val prominent: Boolean = false
)
