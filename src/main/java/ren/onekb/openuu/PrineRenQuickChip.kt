/*
 * Serializable chip record; all three fields lack defaults, so decoding requires each key.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class PrineRenQuickChip(
    val id: String,
    val label: String,
    val actionKind: String,
)
