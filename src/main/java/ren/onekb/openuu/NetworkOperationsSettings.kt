/*
 * Holds the coordination and relay endpoints plus a relay token. They are written to JSON under
 * snake_case keys and read back with managed defaults filling any gaps.
 */
package ren.onekb.openuu

import org.json.JSONObject

data class NetworkOperationsSettings(
    val coordUrl: String,
    val relayUrl: String,
    val relayToken: String = "",
) {
    fun toJson(): String {
        return JSONObject()
            .put("coord_url", coordUrl)
            .put("relay_url", relayUrl)
            .put("relay_auth_token", relayToken)
            .toString()
    }

    companion object {
        fun defaults(): NetworkOperationsSettings {
            val managed = ManagedNetworkEndpoints.current
            return NetworkOperationsSettings(
                coordUrl = managed.coordUrl,
                relayUrl = managed.relayUrl,
            )
        }

        fun fromJson(json: String): NetworkOperationsSettings {
            val defaults = defaults()
            // Unparseable input yields the defaults. A missing URL key takes its default, while a
            // missing token becomes empty because optString without a fallback returns an empty
            // string.
            return runCatching { JSONObject(json) }.map { obj ->
                NetworkOperationsSettings(
                    coordUrl = obj.optString("coord_url", defaults.coordUrl),
                    relayUrl = obj.optString("relay_url", defaults.relayUrl),
                    relayToken = obj.optString("relay_auth_token"),
                )
            }.getOrDefault(defaults)
        }
    }
}
