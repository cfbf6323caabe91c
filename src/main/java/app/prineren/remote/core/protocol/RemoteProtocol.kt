/*
 * Splits a raw URI query into percent-decoded key-value pairs.
 */
package app.prineren.remote.core.protocol

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal fun parseQueryMap(raw: String?): Map<String, String> {
    if (raw.isNullOrBlank()) return emptyMap()
    return buildMap {
        raw.split('&').forEach { part ->
            val sep = part.indexOf('=')
            // Parts without '=' or with an empty key, such as "=x", are skipped.
            if (sep <= 0) return@forEach
            val k = URLDecoder.decode(part.substring(0, sep), StandardCharsets.UTF_8.name())
            val v = URLDecoder.decode(part.substring(sep + 1), StandardCharsets.UTF_8.name())
            // For duplicate keys the first value is kept.
            putIfAbsent(k, v)
        }
    }
}
