/*
 * Works out the window state after the set of active windows changes, and steps through windows in
 * a ring. evaluateTopologyUpdate discards a focus id or banner whose window is gone. It switches
 * to a newly appeared normal window of the current window's app, recording the old window as the
 * focus target and in a banner. It picks a replacement when the current window is no longer
 * active. nextCycledWindow wraps around the list in either direction.
 */
package ren.onekb.openuu

object MultiWindowNavigator {
    fun evaluateTopologyUpdate(
        activeWindows: List<WindowTopologyItem>,
        windowId: Int,
        knownNormalWindowIds: Set<Int>,
        focusedWindowId: Int,
        banner: NewWindowFollowBanner?,
        item: WindowTopologyItem? = null,
    ): WindowTopologyTransition {
        val ids: Set<Int> = activeWindows.map({ it.windowId }).toSet<Int>()
        val validFocusedWindowId = if (focusedWindowId in ids) focusedWindowId else 0
        val validBanner = if (banner != null && banner.windowId in ids) banner else null
        var currentWindowId = windowId
        var nextFocusedWindowId = validFocusedWindowId
        var nextBanner = validBanner

        // Ids 0 and 0x7FFFFF00 skip following and fallback, so the input id and the filtered focus
        // and banner pass through unchanged.
        if (currentWindowId != 0 && currentWindowId != 0x7FFFFF00) {
            val foundCurrentItem = activeWindows.firstOrNull({ it.windowId == currentWindowId })
            val currentItem = foundCurrentItem ?: item
            val visibleWindows = activeWindows.filter({ window ->
                currentItem != null && window.isInSameAppAs(currentItem)
            })
            // Follow a normal window of the same app that was not known before.
            val detectedNormalWindow = if (foundCurrentItem != null && knownNormalWindowIds.isNotEmpty()) {
                visibleWindows.firstOrNull({ window ->
                    window.windowId != currentWindowId && window.windowId !in knownNormalWindowIds && window.kind == 1
                })
            } else {
                null
            }
            if (detectedNormalWindow != null) {
                val previousWindowId = currentWindowId
                currentWindowId = detectedNormalWindow.windowId
                nextFocusedWindowId = previousWindowId
                nextBanner = NewWindowFollowBanner(
                    windowId = detectedNormalWindow.windowId,
                    title = detectedNormalWindow.getDisplayTitle(),
                    previousWindowId = nextFocusedWindowId,
                )
            }
            // The fallback order is the focus target if it is a same-app window, then the first
            // same-app window, then 0, and the banner is cleared.
            if (currentWindowId !in ids) {
                currentWindowId = visibleWindows.firstOrNull({
                    it.windowId == nextFocusedWindowId
                })?.windowId ?: visibleWindows.firstOrNull<WindowTopologyItem?>()?.windowId ?: 0
                nextBanner = null
            }
        }

        return WindowTopologyTransition(
            currentWindowId,
            nextFocusedWindowId,
            nextBanner,
            ids,
        )
    }

    /** Returns the next window with its 1-based position and the window count. */
    fun nextCycledWindow(
        topWindows: List<WindowTopologyItem>,
        currentWindowId: Int,
        direction: Int,
    ): Triple<WindowTopologyItem, Int, Int>? {
        if (topWindows.size <= 1) return null
        val currentIndex = topWindows.indexOfFirst({ it.windowId == currentWindowId })
        val delta = if (direction < 0) -1 else 1
        val nextIndex = if (currentIndex < 0) {
            0
        } else {
            ((currentIndex + delta) % topWindows.size + topWindows.size) % topWindows.size
        }
        return Triple(
            topWindows[nextIndex],
            nextIndex + 1,
            topWindows.size,
        )
    }
}
