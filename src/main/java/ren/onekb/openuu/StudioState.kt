/*
 * Serializable snapshot of the studio: status fields, busy and model flags, model names, a skill
 * map, and lists of recipes, windows, notes, turns and plans.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any field is absent.
 */
@Serializable
data class StudioState(
    val nonce: String,
    val status: String,
    val fingerprint: String,
    val serial: Long,
    val result: String,
    val busy: Boolean,
    val customModel: Boolean,
    val models: List<String>,
    val skills: Map<String, String>,
    val presets: List<StudioRecipe>,
    val recipes: List<StudioRecipe>,
    val windows: List<StudioWindow>,
    val notes: List<StudioNote>,
    val turns: List<StudioTurn>,
    val plans: List<StudioPlan>,
)
