/*
 * Builds an identity snapshot from a JSON string, covering device fields, coordination status and
 * trusted peers, and falls back to empty values whenever parsing fails.
 */
package ren.onekb.openuu

import org.json.JSONArray
import org.json.JSONObject

data class IdentitySnapshot(
    val deviceId: String = "",
    val deviceName: String = "",
    val deviceCode: String = "",
    val formattedCode: String = "",
    val endpointId: String = "",
    val hostTicket: String = "",
    val coordStatus: String = "",
    val lastConnectedPeer: String = "",
    val trustedPeers: List<TrustedPeer> = emptyList(),
) {
    companion object {
        fun parse(json: String): IdentitySnapshot {
            // Any exception while parsing, such as malformed JSON, yields a snapshot with every
            // field empty instead of propagating.
            return runCatching {
                val root = JSONObject(json)
                // A missing or non-array trusted_peers value is treated as an empty list.
                val peersArray = root.optJSONArray("trusted_peers") ?: JSONArray()
                val trustedPeers = buildList {
                    for (index in 0 until peersArray.length()) {
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        peersArray.optJSONObject(index)?.let { add(TrustedPeer.fromJson(it)) }
                    }
                }
                // Absent keys become empty strings instead of failing the whole parse.
                IdentitySnapshot(
                    deviceId = root.optString("device_id", ""),
                    deviceName = root.optString("device_name", ""),
                    deviceCode = root.optString("device_code", ""),
                    formattedCode = root.optString("formatted_code", ""),
                    endpointId = root.optString("endpoint_id", ""),
                    hostTicket = root.optString("host_ticket", ""),
                    coordStatus = root.optString("coord_status", ""),
                    lastConnectedPeer = root.optString("last_connected_peer", ""),
                    trustedPeers = trustedPeers,
                )
            }.getOrDefault(IdentitySnapshot())
        }
    }
}
