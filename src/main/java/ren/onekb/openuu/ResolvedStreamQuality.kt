/*
 * Immutable set of stream limits that StreamQualityPreset.resolveForLink returns; AUTO gives all
 * zero limits.
 */
package ren.onekb.openuu

data class ResolvedStreamQuality(
    val qualityMode: Int,
    val maxLongEdge: Int,
    val maxFps: Int,
    val maxBitrateKbps: Int,
    val preferHevc: Boolean
)
