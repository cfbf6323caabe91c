/*
 * Serializable wrapper holding the list of ding-pin candidate windows.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * A missing windows field decodes to an empty list.
 */
@Serializable
data class PrineRenCandidatesPayload(
    val windows: List<PrineRenCandidateWindow> = emptyList(),
)
