package ren.onekb.openuu

import kotlinx.serialization.Serializable

/** A change awaiting approval. */
@Serializable data class StudioPlan(
    val id: String,
    val source: String,
    val target: String,
    val text: String,
    val action: String,
    val approval: String,
    val evidence: String,
)
