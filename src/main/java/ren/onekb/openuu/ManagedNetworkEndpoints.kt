/*
 * Reads the coordinator and relay URLs from the native managed WAN config JSON on first access,
 * then reuses them for the process lifetime.
 */
package ren.onekb.openuu

import org.json.JSONObject

data class ManagedNetworkEndpoints(
    val coordUrl: String,
    val relayUrl: String,
) {
    companion object {
        val current: ManagedNetworkEndpoints by lazy(::loadCurrent)

        private fun loadCurrent(): ManagedNetworkEndpoints {
            // A failing native call or unparseable JSON yields an empty object, so both URLs
            // become empty strings instead of throwing.
            val json = runCatching {
                JSONObject(OpenUUNativeBridge.nativeGetManagedWanConfigJson())
            }.getOrElse { JSONObject() }
            return ManagedNetworkEndpoints(
                coordUrl = json.optString("coord_url"),
                relayUrl = json.optString("relay_url"),
            )
        }
    }
}
