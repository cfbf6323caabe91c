/*
 * Holds one saved remote computer in the device book: its addresses, pairing data, preferences and
 * connection mode. toJson and fromJson use the same key names to write and read it. Derived
 * properties pick the address that the current mode connects to and format it for display.
 * connectionOptions packages the mode-specific hints sent with a connection. isLanPairing gates
 * onLocalSubnet, so the subnet check can only succeed for a PRINEREN entry whose target equals its
 * stored LAN address.
 */
package ren.onekb.openuu

import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

data class DeviceBookEntry(
    val id: String,
    val alias: String,
    val target: String,
    val port: Int = 39481,
    val savedPin: String = "",
    val favorite: Boolean = false,
    val notes: String = "",
    val remoteDeviceId: String = "",
    val deviceCode: String = "",
    val lastConnectedMs: Long = 0L,
    val connectionMode: ConnectionMode = ConnectionMode.PRINEREN,
    val prineRenAvailable: Boolean = true,
    val tailscaleAddress: String = "",
    val lanAddress: String = "",
    val certFingerprint: String = "",
) {
    /**
     * Falls back to the localized computer label when the alias is blank or contains "://", so a
     * raw ticket is never shown as a name; otherwise the alias is shown with the case-insensitive
     * text replacement applied.
     */
    val displayAlias: String
        get() = alias.takeIf { it.isNotBlank() && !it.contains("://") }
            ?.replace("openuu", "Tally", ignoreCase = true)
            ?: L10n.t("pair.computer")

    /**
     * Only TAILSCALE mode connects to tailscaleAddress; every other mode uses target.
     */
    val connectionTarget: String
        get() = when (connectionMode) {
            ConnectionMode.TAILSCALE -> tailscaleAddress
            else -> target
        }

    val displayTarget: String
        get() {
            val value = connectionTarget.trim()
            val digits = value.filter { it.isDigit() }
            // A nine-digit code typed with spaces or dashes, such as "123-456-789", is regrouped
            // as "123 456 789"; any other character, such as a letter or a dot, skips this branch.
            if (digits.length == 9 && value.all { it.isDigit() || it == ' ' || it == '-' }) {
                return "${digits.substring(0, 3)} ${digits.substring(3, 6)} ${digits.substring(6, 9)}"
            }
            return when {
                // Ticket-style targets are never shown raw: a nine-character deviceCode is shown
                // in groups of three, and otherwise only a generic ticket label appears.
                value.startsWith("openuu://") || value.startsWith("prineren://") -> {
                    if (deviceCode.length == 9) {
                        L10n.t("device.ticket_with_code", "${deviceCode.substring(0, 3)} ${deviceCode.substring(3, 6)} ${deviceCode.substring(6, 9)}")
                    } else {
                        L10n.t("device.ticket_only")
                    }
                }
                port != 39481 && !value.contains(":") -> "$value:$port"
                else -> value
            }
        }

    /**
     * Uses deviceCode only when remoteDeviceId is blank.
     */
    val peerHint: String
        get() = remoteDeviceId.ifBlank { deviceCode }

    internal fun connectionOptions(): JSONObject = JSONObject().apply {
        put("mode", connectionMode.wireName)
        put("peer_hint", peerHint)
        put("device_code", deviceCode)
        put("lan_address", lanAddress)
        put("cert_fingerprint", certFingerprint)
    }

    internal val isLanPairing: Boolean
        get() = connectionMode == ConnectionMode.PRINEREN &&
            prineRenAvailable &&
            lanAddress.isNotBlank() &&
            target == lanAddress

    // True when the IPv4 LAN address shares the first [prefix] bits with [local].
    internal fun onLocalSubnet(local: ByteArray, prefix: Int): Boolean {
        if (!isLanPairing || local.size != 4 || prefix !in 1..32) return false
        val parts = lanAddress.split('.')
        if (parts.size != 4) return false
        // Each octet covers up to 8 prefix bits: with prefix 20, octets 0 and 1 compare all 8
        // bits, octet 2 compares its top 4 through the shift, and octet 3 compares none, since a
        // shift by 8 leaves zero.
        for (i in parts.indices) {
            // A part that is non-numeric or outside 0..255 makes the whole check fail.
            val octet = parts[i].toUByteOrNull() ?: return false
            val bitsInPart = (prefix - i * 8).coerceIn(0, 8)
            if (((local[i].toInt() and 0xFF) xor octet.toInt()) ushr (8 - bitsInPart) != 0) return false
        }
        return true
    }

    /**
     * The keys must match those read in fromJson, or saved entries will not load back the same.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("alias", alias)
        put("target", target)
        put("port", port)
        put("savedPin", savedPin)
        put("favorite", favorite)
        put("notes", notes)
        put("remoteDeviceId", remoteDeviceId)
        put("deviceCode", deviceCode)
        put("lastConnectedMs", lastConnectedMs)
        put("connectionMode", connectionMode.wireName)
        put("prineRenAvailable", prineRenAvailable)
        put("tailscaleAddress", tailscaleAddress)
        put("lanAddress", lanAddress)
        put("certFingerprint", certFingerprint)
    }

    companion object {
        /**
         * Missing keys get defaults, so incomplete records still load, but a missing id gets a new
         * random UUID on every load. Without a stored mode, a target that looks like a Tailscale
         * address selects TAILSCALE, is copied into tailscaleAddress and makes prineRenAvailable
         * default to false.
         */
        fun fromJson(obj: JSONObject): DeviceBookEntry = DeviceBookEntry(
            id = obj.optString("id", UUID.randomUUID().toString()),
            alias = obj.optString("alias", L10n.t("device.default_mac")),
            target = obj.optString("target", ""),
            port = obj.optInt("port", 39481),
            savedPin = obj.optString("savedPin", ""),
            favorite = obj.optBoolean("favorite", false),
            notes = obj.optString("notes", ""),
            remoteDeviceId = obj.optString("remoteDeviceId", ""),
            deviceCode = obj.optString("deviceCode", ""),
            lastConnectedMs = obj.optLong("lastConnectedMs", 0L),
            connectionMode = ConnectionMode.fromWire(obj.optString("connectionMode"))
                ?: if (looksLikeTailscaleAddress(obj.optString("target"))) ConnectionMode.TAILSCALE else ConnectionMode.PRINEREN,
            prineRenAvailable = obj.optBoolean("prineRenAvailable", !looksLikeTailscaleAddress(obj.optString("target"))),
            tailscaleAddress = obj.optString("tailscaleAddress", obj.optString("target").takeIf { looksLikeTailscaleAddress(it) } ?: ""),
            lanAddress = obj.optString("lanAddress"),
            certFingerprint = obj.optString("certFingerprint"),
        )
    }
}
