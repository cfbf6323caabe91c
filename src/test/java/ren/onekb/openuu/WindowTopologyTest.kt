/*
 * Checks MultiWindowNavigator's topology and cycling rules, the resolution of targets against
 * running apps, and the resolution of chat panes, all as pure functions. win builds a 1000×800
 * window at the origin, titled "w" plus its id, with bundle com.app unless another is given.
 */
package ren.onekb.openuu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class WindowTopologyTest {
    private fun win(id: Int, parent: Int = 0, kind: Int = 0, bundle: String = "com.app", w: Float = 1000f, h: Float = 800f) =
        WindowTopologyItem(id, parent, kind, 0f, 0f, w, h, "w$id", "", bundle)

    @Test
    fun newNormalWindowIsFollowedAndVanishedWindowFallsBack() {
        val known = setOf(1, 2)
        // From active window 1, with 1 and 2 known, the new window 3 of the same bundle is
        // followed and 1 becomes the previous window; window 9 is new too but belongs to another
        // bundle. The banner names 3, its title and window 1.
        val follow = MultiWindowNavigator.evaluateTopologyUpdate(
            listOf(win(1), win(2, kind = 1), win(3, kind = 1), win(9, bundle = "other", kind = 1)), 1, known, 0, null,
        )
        assertEquals(3, follow.nextActiveWindowId)
        assertEquals(1, follow.nextPreviousWindowId)
        assertEquals(NewWindowFollowBanner(3, "w3", 1), follow.followBanner)

        // Active window 3 has vanished, so the active window falls back to 2, the value passed
        // fourth, and the banner for 3 is cleared.
        val gone = MultiWindowNavigator.evaluateTopologyUpdate(
            listOf(win(1), win(2, kind = 1)), 3, setOf(1, 2, 3), 2, NewWindowFollowBanner(3, "w3", 2), win(3, kind = 1),
        )
        assertEquals(2, gone.nextActiveWindowId)
        assertNull(gone.followBanner)

        val windows = listOf(win(1), win(2), win(3))
        // Cycling wraps at both ends and reports the 1-based position and the count; a single
        // window leaves nothing to cycle to.
        assertEquals(Triple(windows[0], 1, 3), MultiWindowNavigator.nextCycledWindow(windows, 3, 1))
        assertEquals(Triple(windows[2], 3, 3), MultiWindowNavigator.nextCycledWindow(windows, 1, -1))
        assertNull(MultiWindowNavigator.nextCycledWindow(windows.take(1), 1, 1))
    }

    @Test
    fun appTargetsAndChatPanesResolveOnlyForMatchingWindows() {
        val apps = listOf(RemoteAppSummary("com.app", pid = 5, windows = listOf(AppWindowBrief(2, "x", 5))))
        // Bundle ids match regardless of case, but a differing pid, or a window id not among the
        // app's windows, resolves to null.
        val target = StudioTarget("COM.APP", "App", 2, pid = 5)
        assertEquals(apps[0], target.resolve(apps))
        assertNull(target.copy(pid = 6).resolve(apps))
        assertNull(StudioTarget("com.app", "App", 0x7fffff00).resolve(apps))

        val adapt = PrineRenAdaptState(bundleId = "com.tencent.xinWeChat", splitPaneRatio = 0.4, recommendedSplitFocus = "right_chat")
        // These bundle ids differ only in case and still resolve, and the 0.4 split with
        // right_chat focus comes out as 0.285; an empty or unrelated bundle gives null.
        val panes = ChatPanes.resolve(win(1, bundle = "com.tencent.xinwechat"), adapt)
        assertNotNull(panes)
        assertEquals(0.285f, panes!!.ratio, 1e-6f)
        assertNull(ChatPanes.resolve(win(1, bundle = ""), adapt))
        assertNull(ChatPanes.resolve(win(1, bundle = "com.other"), adapt.copy(bundleId = "com.other")))
    }
}
