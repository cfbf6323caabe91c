/*
 * Serializable privacy state; every field has a default, so decoding succeeds when keys are
 * missing.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class PrineRenPrivacyStatePayload(
    val privacyEnabled: Boolean = false,
    val lockOnExit: Boolean = false,
    val message: String = "",
)
