/*
 * How the remote picture is scaled into the canvas: whole picture shown (FIT) or canvas filled
 * (FILL). Labels are looked up through L10n on every read.
 */
package ren.onekb.openuu

enum class VideoFitMode(private val labelKey: String) {
    FIT("fit.short"),
    FILL("fill.short"),
    ;

    val label: String get() = L10n.t(labelKey)
}
