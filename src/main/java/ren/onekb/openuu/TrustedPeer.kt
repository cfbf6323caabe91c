/*
 * Holds a remembered peer device and picks which identifier to connect with, while peers are
 * rebuilt from JSON with missing fields defaulting to empty or zero.
 */
package ren.onekb.openuu

import org.json.JSONObject

data class TrustedPeer(
        val deviceId: String,
        val deviceName: String,
        val certFingerprint: String,
        val endpointId: String,
        val deviceCode: String,
        val lastRelayUrl: String,
        val lastTicket: String,
        val lastConnectedMs: Long,
        val lastTailscaleIp: String = "",
) {
    val connectTarget: String
        get() = when {
            // Only a code of exactly nine characters is used; otherwise fall back to ticket, then
            // device id, then endpoint id, which may itself be empty.
            deviceCode.length == 9 -> deviceCode
            lastTicket.isNotBlank() -> lastTicket
            deviceId.isNotBlank() -> deviceId
            else -> endpointId
        }

    companion object {
        /**
         * Missing keys become empty strings or 0, except a blank device name, which gets a
         * localized default.
         */
        fun fromJson(obj: JSONObject): TrustedPeer = TrustedPeer(
                deviceId = obj.optString("device_id", ""),
                deviceName = obj.optString("device_name", "").ifBlank { L10n.t("device.default_host") },
                certFingerprint = obj.optString("cert_fingerprint", ""),
                endpointId = obj.optString("endpoint_id", ""),
                deviceCode = obj.optString("device_code", ""),
                lastRelayUrl = obj.optString("last_relay_url", ""),
                lastTicket = obj.optString("last_ticket", ""),
                lastConnectedMs = obj.optLong("last_connected_ms", 0L),
                lastTailscaleIp = obj.optString("last_tailscale_ip", ""),
        )
    }
}
