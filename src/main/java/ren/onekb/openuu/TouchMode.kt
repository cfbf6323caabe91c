/*
 * How touches reach the remote screen: as direct taps where the finger lands, or as relative
 * cursor moves on a trackpad. Labels are looked up through L10n on every read.
 */
package ren.onekb.openuu

enum class TouchMode(private val labelKey: String) {
    DIRECT_TOUCH("mode.direct_touch"),
    TRACKPAD("mode.trackpad"),
    ;

    val label: String get() = L10n.t(labelKey)
}
