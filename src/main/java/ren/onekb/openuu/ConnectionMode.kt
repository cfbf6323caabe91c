/*
 * Lists the connection modes, each pairing a wire string with a localisation key that is resolved
 * to a label on every read.
 */
package ren.onekb.openuu

enum class ConnectionMode(
    val wireName: String,
    private val labelKey: String,
) {
    PRINEREN("prineren", "connection.prineren"),
    TAILSCALE("tailscale", "connection.tailscale"),
    ;

    val label: String
        get() = L10n.t(labelKey)

    companion object {
        // Returns null for unknown values; matching is exact and case-sensitive.
        fun fromWire(value: String): ConnectionMode? = entries.firstOrNull { it.wireName == value }
    }
}
