/*
 * Serializable record holding only the pin id from a pin-created payload.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
internal data class PrineRenPinCreatedPayload(val pinId: String)
