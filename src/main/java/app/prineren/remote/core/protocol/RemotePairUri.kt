package app.prineren.remote.core.protocol

import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Pair payload in URI form.
 *
 * `prineren://pair?host=192.168.1.10&ts=100.64.0.5&port=8443&webPort=8081&fp=<sha256-hex>&token=<token>&v=1`
 *
 * - `host` is the LAN address; `ts` is the Tailscale address. Either is left out when blank.
 * - `port` is the TLS port; `webPort` is left out when it is not positive.
 * - `fp` is the lowercase SHA-256 fingerprint.
 */
data class RemotePairUri(
    val lanHost: String?,
    val tailscaleHost: String?,
    val tlsPort: Int,
    val webPort: Int,
    val fingerprintSha256: String,
    val token: String,
    val version: Int = 1,
) {
    fun build(): String {
        val query = buildList {
            // Null or blank hosts are left out, and parse reads a missing key back as null.
            lanHost?.takeIf { it.isNotBlank() }?.let { add("host=${it.enc()}") }
            tailscaleHost?.takeIf { it.isNotBlank() }?.let { add("ts=${it.enc()}") }
            add("port=$tlsPort")
            if (webPort > 0) add("webPort=$webPort")
            // The fingerprint is lowercased here and again in parse, so both sides use lowercase.
            add("fp=${fingerprintSha256.lowercase().enc()}")
            add("token=${token.enc()}")
            add("v=$version")
        }.joinToString("&")
        return "prineren://pair?$query"
    }

    companion object {
        /**
         * Form encoding turns spaces into '+', which URLDecoder in parseQueryMap reads back as
         * spaces.
         */
        private fun String.enc(): String =
            URLEncoder.encode(this, StandardCharsets.UTF_8.name())

        fun parse(raw: String): RemotePairUri? {
            val uri = runCatching { URI(raw.trim()) }.getOrNull() ?: return null
            if (!uri.scheme.equals("prineren", ignoreCase = true) || !uri.host.equals("pair", ignoreCase = true)) return null
            val query = parseQueryMap(uri.rawQuery)
            // A missing, non-numeric or out-of-range port, such as port=0, rejects the whole link.
            val port = query["port"]?.toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
            val fingerprint = query["fp"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
            val token = query["token"]?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            // webPort and v are not range-checked; values that don't parse fall back to 0 and 1.
            return RemotePairUri(
                lanHost = query["host"]?.takeIf { it.isNotBlank() },
                tailscaleHost = query["ts"]?.takeIf { it.isNotBlank() },
                tlsPort = port,
                webPort = query["webPort"]?.toIntOrNull() ?: 0,
                fingerprintSha256 = fingerprint,
                token = token,
                version = query["v"]?.toIntOrNull() ?: 1,
            )
        }
    }
}
