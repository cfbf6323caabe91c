/*
 * Parses a JSON array of discovered devices into DiscoveredPeer values, filling in defaults for
 * missing fields, and picks one address per peer to connect to.
 */
package ren.onekb.openuu

data class DiscoveredPeer(
    val deviceId: String,
    val deviceName: String,
    val os: String,
    val addresses: List<String>,
    val port: Int,
    val protocolVersion: Int,
    val deviceCode: String,
    val endpointId: String,
) {
    /**
     * The first address without a colon wins; otherwise the last address is used, and an empty
     * list gives "". For example, a list holding an IPv6 entry followed by an IPv4 entry returns
     * the IPv4 one.
     */
    val primaryAddress: String
        get() = addresses.firstOrNull { !it.contains(":") } ?: addresses.lastOrNull().orEmpty()

    companion object {
        fun parseList(json: String): List<DiscoveredPeer> {
            // Any parse error, such as input that is not a JSON array, yields an empty list
            // instead of throwing.
            return runCatching {
                val array = org.json.JSONArray(json)
                buildList {
                    for (index in 0 until array.length()) {
                        // Entries that are not JSON objects are skipped rather than failing the
                        // whole list.
                        val item = array.optJSONObject(index) ?: continue
                        val addressArray = item.optJSONArray("addresses") ?: org.json.JSONArray()
                        val addresses = buildList {
                            for (addressIndex in 0 until addressArray.length()) {
                                val address = addressArray.optString(addressIndex)
                                // Blank address strings are dropped, so addresses holds only
                                // non-blank entries.
                                if (address.isNotBlank()) add(address)
                            }
                        }
                        // A missing or blank name falls back to the localized text for
                        // device.default_host.
                        val deviceName = item.optString("device_name", "")
                            .ifBlank { L10n.t("device.default_host") }
                        add(
                            DiscoveredPeer(
                                deviceId = item.optString("device_id", ""),
                                deviceName = deviceName,
                                os = item.optString("os", "macos"),
                                addresses = addresses,
                                port = item.optInt("port", 39481),
                                protocolVersion = item.optInt("protocol_version", 1),
                                deviceCode = item.optString("device_code", ""),
                                endpointId = item.optString("endpoint_id", ""),
                            )
                        )
                    }
                }
            }.getOrElse { emptyList() }
        }
    }
}
