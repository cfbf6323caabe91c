/*
 * Serializable window record naming its run, model and skill, plus an active flag.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class StudioWindow(
    val id: String,
    val name: String,
    val run: String,
    val model: String,
    val skill: String,
    val active: Boolean,
)
