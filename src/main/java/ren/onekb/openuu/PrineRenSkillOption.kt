/*
 * Serializable skill option; decoding requires id and name, while badge and summary are optional.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class PrineRenSkillOption(
    val id: String,
    val name: String,
    val badge: String = "",
    val summary: String = "",
)
