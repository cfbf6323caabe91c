/*
 * Maps selectable quality presets to stream limits, and finds a preset by its stored preference
 * string or numeric mode code, falling back to AUTO. Labels are looked up through L10n.t on every
 * read rather than stored.
 */
package ren.onekb.openuu

enum class StreamQualityPreset(
    val prefValue: String,
    val modeCode: Int,
    private val shortLabelKey: String,
    private val detailLabelKey: String,
    val maxLongEdge: Int,
    val maxFps: Int,
    val maxBitrateKbps: Int,
    val preferHevc: Boolean
) {
    AUTO("auto", 0, "quality.auto", "quality.auto.detail", 0, 0, 0, true),
    HIGH("high", 1, "quality.high", "quality.high.detail", 2560, 60, 8500, false),
    BALANCED("balanced", 2, "quality.balanced", "quality.balanced.detail", 1920, 45, 3400, true),
    SMOOTH("smooth", 3, "quality.smooth", "quality.smooth.detail", 1280, 30, 1500, true),
    LOW("low", 4, "quality.low", "quality.low.detail", 960, 24, 780, true);

    val shortLabel: String get() = L10n.t(shortLabelKey)
    val detailLabel: String get() = L10n.t(detailLabelKey)

    /**
     * Non-AUTO presets copy their own fields into the result; AUTO returns mode 0 with every limit
     * 0 and preferHevc true, the same values its constants hold.
     */
    fun resolveForLink(linkMode: String, autoModeHint: Int): ResolvedStreamQuality {
        if (this != AUTO) {
            return ResolvedStreamQuality(modeCode, maxLongEdge, maxFps, maxBitrateKbps, preferHevc)
        }
        return ResolvedStreamQuality(0, 0, 0, 0, true)
    }

    companion object {
        /**
         * An unknown code, such as 7, resolves to AUTO.
         */
        fun fromModeCode(code: Int): StreamQualityPreset =
            entries.firstOrNull { it.modeCode == code } ?: AUTO

        /**
         * A null or unrecognised string, such as "ultra", resolves to AUTO.
         */
        fun fromPref(value: String?): StreamQualityPreset =
            entries.firstOrNull { it.prefValue == value } ?: AUTO
    }
}
