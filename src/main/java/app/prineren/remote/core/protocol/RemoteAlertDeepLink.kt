/*
 * Parses a trimmed string as a URI, accepts it only with scheme prineren and host remote, ignoring
 * case, and reads the pin query value.
 */
package app.prineren.remote.core.protocol

import java.net.URI

data class RemoteAlertDeepLink(val pinId: String?) {
    companion object {
        fun parse(raw: String): RemoteAlertDeepLink? {
            val uri = runCatching { URI(raw.trim()) }.getOrNull() ?: return null
            if (!uri.scheme.equals("prineren", ignoreCase = true) || !uri.host.equals("remote", ignoreCase = true)) {
                return null
            }
            // A missing or blank pin still yields a link, with pinId null.
            val pin = parseQueryMap(uri.rawQuery)["pin"]?.takeIf { it.isNotBlank() }
            return RemoteAlertDeepLink(pinId = pin)
        }
    }
}
