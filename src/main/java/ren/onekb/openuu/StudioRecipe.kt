/*
 * Holds a named recipe's preset, text, model and skill as serializable strings.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable data class StudioRecipe(
    val id: String, val name: String, val preset: String, val text: String,
    val model: String, val skill: String,
)
