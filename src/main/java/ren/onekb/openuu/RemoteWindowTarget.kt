/*
 * Resolves a bundle id, and optionally a window id, to one window from a topology list, using app
 * summaries to claim windows when no window id is given.
 */
package ren.onekb.openuu

data class RemoteWindowTarget(
    val bundleId: String,
    val windowId: Int = 0,
) {
    fun findIn(
        windows: List<WindowTopologyItem>,
        apps: List<RemoteAppSummary>,
    ): WindowTopologyItem? {
        // Kind-2 windows are dropped before either lookup path runs.
        val relevantWindows = windows.filter { window ->
            window.kind != 2 &&
                (
                    a2.k_2.A0(window.bundleId) ||
                        a2.k_2.A0(bundleId) ||
                        a2.r.e0(window.bundleId, bundleId)
                    )
        }
        // A nonzero windowId skips app matching and ranking, and yields null if that id was
        // filtered out.
        if (windowId != 0) {
            return relevantWindows.firstOrNull { it.windowId == windowId }
        }
        if (a2.k_2.A0(bundleId)) {
            return null
        }

        val matchingApps = apps.filter { summary -> a2.r.e0(summary.bundleId, bundleId) }
        // A window counts if its own id or its parent's id appears in this set.
        val knownWindowIds = matchingApps
            .flatMap { summary -> summary.windows.map { it.windowId } }
            .toSet()
        // Windows without a bundle id are kept only when they belong to one of the matching apps.
        val matchingWindows = relevantWindows.filter { window ->
            (!a2.k_2.A0(window.bundleId)) ||
                window.windowId in knownWindowIds ||
                window.parentWindowId in knownWindowIds
        }
        // Prefer a top-level kind-0 window, then any kind-0 window, then the first match.
        return matchingWindows.firstOrNull { it.kind == 0 && it.parentWindowId == 0 }
            ?: matchingWindows.firstOrNull { it.kind == 0 }
            ?: matchingWindows.firstOrNull()
    }
}
