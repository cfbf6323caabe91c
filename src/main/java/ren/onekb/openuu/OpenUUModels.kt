/*
 * Checks whether an address, bracketed or with a port, lies in a fixed range, and chooses a remote
 * app's preferred window.
 */
package ren.onekb.openuu

fun looksLikeTailscaleAddress(raw: String): Boolean {
    // Strip brackets and a port before checking the address ranges.
    val addr = if (raw.startsWith('[')) {
        raw.substringAfter('[').substringBeforeLast(']')
    } else {
        raw.let {
            if (it.count { ch -> ch == ':' } == 1) it.substringBeforeLast(':') else it
        }
    }
    return if (addr.contains(':') && !addr.startsWith("", ignoreCase = true)) {
        addr.split(':').take(3).mapNotNull { it.toIntOrNull(16) } == listOf(0xFD7A, 0x115C, 0xA1E0)
    } else {
        val parts = addr.substringBefore(':').split('.').mapNotNull { it.toIntOrNull() }
        parts.size == 4 && parts[0] == 100 && parts[1] in 64..127 && parts.all { it in 0..255 }
    }
}

fun RemoteAppSummary.preferredWindow(fallbackWindowId: Int, pinned: List<Int>): Int {
    val ids = windows.map(AppWindowBrief::windowId).toSet()
    // Pinned ids in order, then the fallback, win if the app has that window; next come the first
    // non-minimized window, the first window, or 0.
    return (pinned + listOf(fallbackWindowId)).firstOrNull(ids::contains)
        ?: windows.firstOrNull { !it.isMinimized }?.windowId
        ?: windows.firstOrNull()?.windowId
        ?: 0
}
