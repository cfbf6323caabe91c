/*
 * Holds one pin's adaptation settings and status as an immutable value that kotlinx.serialization
 * can encode and decode, filling absent fields from the defaults.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so a value that was never reported stays distinct from a
 * reported false or zero.
 */
@Serializable
data class PrineRenAdaptState(
    val pinId: String? = null,
    val bundleId: String = "",
    val profile: String = "generic",
    val useVirtualDisplay: Boolean = true,
    val splitPaneRatio: Double? = null,
    val recommendedGesturePreset: String = "trackpad",
    val mobileStageFitActive: Boolean = false,
    val supportsMobileStageFit: Boolean = false,
    val adaptStatus: String? = null,
    val zoomSupported: Boolean? = null,
    val recommendedSplitFocus: String? = null,
    val actualWindowWidth: Double? = null,
    val actualWindowHeight: Double? = null,
    val adaptReason: String? = null,
)
