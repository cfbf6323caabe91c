/*
 * Keeps a capped, timestamped diagnostic timeline in private shared preferences and builds a
 * one-line summary of the active network. The timeline is loaded once at construction and then
 * changed only in memory under the instance lock. The whole timeline is written back to
 * preferences after every record. The companion object holds the storage keys, the size caps and
 * the text-matching patterns.
 */
package app.diag

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.time.Instant

class ConnectionDebugLog(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Empty lines are dropped, so a missing key gives an empty deque. Records are stored joined by
     * newlines, so a message that contains a newline reloads as several records.
     */
    private val timeline = prefs.getString(TIMELINE_KEY, "")
        .orEmpty()
        .lines()
        .filter { it.isNotEmpty() }
        .toCollection(ArrayDeque())

    /**
     * Synchronized so that concurrent callers cannot interleave the append, the trim and the
     * snapshot written to preferences.
     */
    @Synchronized
    fun recordMessage(message: String) {
        timeline.addLast("${Instant.now()} ${message.take(MAX_MESSAGE_CHARS)}")
        // Trims from the oldest end, so after an 81st record the first one is dropped and the
        // newest 80 remain.
        while (timeline.size > MAX_TIMELINE_RECORDS) {
            timeline.removeFirst()
        }
        // apply() writes asynchronously, and every call rewrites the whole timeline.
        prefs.edit().putString(TIMELINE_KEY, timeline.joinToString("\n")).apply()
    }

    /** The records, oldest first, as a copy taken under the instance lock. */
    val lines: List<String>
        @Synchronized get() = timeline.toList()

    fun describeActiveNetwork(): String {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            ?: return "network=unavailable"
        val network = connectivityManager.activeNetwork ?: return "network=none"
        val capabilities = connectivityManager.getNetworkCapabilities(network)
            ?: return "network=unknown"
        // Transports are joined with "+", so wifi and vpn give "wifi+vpn", and none of the four
        // gives "other".
        val transports = buildList {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) add("cellular")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) add("wifi")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) add("ethernet")
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) add("vpn")
        }.joinToString("+").ifBlank { "other" }
        val addresses = connectivityManager.getLinkProperties(network)?.linkAddresses.orEmpty()
        // Raw address length tells the family: 16 bytes for IPv6, 4 bytes for IPv4.
        val hasIpv6 = addresses.any { it.address.address.size == 16 }
        val hasIpv4 = addresses.any { it.address.address.size == 4 }
        val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        return "network=$transports validated=$validated ipv4=$hasIpv4 ipv6=$hasIpv6"
    }

    companion object {
        private const val PREFS_NAME = "connection_debug_log"
        private const val TIMELINE_KEY = "timeline"
        private const val MAX_TIMELINE_RECORDS = 80
        private const val MAX_MESSAGE_CHARS = 700

        // Patterns matching URLs, numeric or hex IDs, IP addresses and credential assignments in text.
        @JvmField
        val urlPattern = Regex("[a-z][a-z0-9+.-]*://[^\\s，。；）]+", RegexOption.IGNORE_CASE)
        @JvmField
        val numericIdPattern = Regex("(?<![0-9])(?:[0-9]{3}[- ]?){2}[0-9]{3}(?![0-9])|[0-9a-f]{24,}", RegexOption.IGNORE_CASE)
        @JvmField
        val ipv4Pattern = Regex("\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\\b")
        @JvmField
        val ipv6Pattern = Regex("\\[[0-9a-f:%]+]|[0-9a-f:]*:[0-9a-f:]*:[0-9a-f:]+", RegexOption.IGNORE_CASE)
        @JvmField
        val secretPattern = Regex("(?:pin|token|password|secret)\\s*[:=]\\s*[^\\s,，;；)）]+", RegexOption.IGNORE_CASE)
    }
}
