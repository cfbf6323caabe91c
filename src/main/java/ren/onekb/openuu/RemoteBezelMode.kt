/*
 * Bezel style for remote sessions, stored under prefKey and labelled through L10n at each read.
 */
package ren.onekb.openuu

/** 远程会话边框样式。 */
enum class RemoteBezelMode(val prefKey: String, private val labelKey: String) {
    HANDHELD_BEZEL("handheld_bezel", "ws.bezel_mode_handheld"),
    FRAMELESS("frameless", "ws.bezel_mode_frameless");

    val label: String get() = L10n.t(labelKey)

    companion object {
        // Null or unrecognised strings fall back to HANDHELD_BEZEL.
        fun fromPref(s: String?): RemoteBezelMode =
            if (s == FRAMELESS.prefKey) FRAMELESS else HANDHELD_BEZEL
    }
}
