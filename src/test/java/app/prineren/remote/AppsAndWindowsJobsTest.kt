/*
 * These tests drive MainActivity under Robolectric through the app library and the windows sheet,
 * with DesktopHost recording each call the app makes in received. Each test seeds a saved
 * computer, launches the activity, waits for the connection and the app list, then taps localized
 * labels and content descriptions. It checks both the view model's state and the recorded calls.
 * until idles the main looper in 200 ms steps inside a 10 s wait, so posted work runs between
 * checks. received is cleared before each test, and the scenario is closed after it.
 */
package app.prineren.remote

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ren.onekb.openuu.ControlEvent
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceBookRepository
import ren.onekb.openuu.L10n
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.WindowTopologyItem
import standin.DesktopHost

/**
 * The host's apps and windows against the desktop-host stand-in: Editor (pinned notes.md, todo.md and a small
 * popover), Terminal (build — zsh) and Mail, installed only.
 */
@RunWith(RobolectricTestRunner::class)
class AppsAndWindowsJobsTest {
    /**
     * The rule is empty because ActivityScenario launches the activity itself.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * This is read through a getter because activity is set only once onActivity runs.
     */
    private val vm: OpenUUViewModel get() = activity.viewModel

    @Before
    fun clear() = DesktopHost.received.clear()

    @After
    fun stop() {
        scenario?.close()
    }

    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    /**
     * Only the first match is used, since one label can appear on several nodes at once.
     */
    private fun node(text: String) = rule.onAllNodesWithText(text).onFirst()
    /**
     * This invokes the node's click action directly instead of injecting a touch.
     */
    private fun tap(node: SemanticsNodeInteraction) = node.performSemanticsAction(SemanticsActions.OnClick)
    private fun tap(key: String) = tap(node(L10n.t(key)))
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Starts with the stand-in's computer saved, which the app reconnects to, and opens the workbench's app tab and refreshes the host's library. */
    private fun openApps() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        DeviceBookRepository(app.filesDir).saveAll(listOf(DeviceBookEntry("mac", "Studio Mac", "482913576", savedPin = "2468", deviceCode = "482913576")))
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.mainClock.advanceTimeBy(3_000)
        until { vm.connectionPhase.value.isConnected }
        tap("wb.tab_pins")
        tap(rule.onNodeWithContentDescription(L10n.t("btn.refresh")))
        // The three apps are Editor, Terminal and Mail.
        until { vm.remoteApps.value.size == 3 }
    }

    /** Opens Editor on its pinned window, notes.md, and the windows sheet over it. */
    private fun openEditorWindows() {
        openApps()
        tap(node("Editor"))
        // 1001 is notes.md, Editor's pinned window.
        until { vm.activeWindowId.value == 1001 }
        tap(rule.onNodeWithContentDescription(L10n.t("workspace.windows")))
        // Editor has three windows but two previews, because the popover is not among them.
        until { vm.windowPreviews.value.size == 2 }
    }

    @Test
    fun appLibraryIsSearchedAndAnInstalledAppIsLaunchedOnOpening() {
        openApps()
        // Mail is installed only, so it stays hidden in the folded installed group.
        assertTrue(shows("Editor") && shows("Terminal") && !shows("Mail"))
        // A window title matches too, and a search unfolds the installed apps.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("build")
        until { !shows("Editor") }
        assertTrue(shows("Terminal"))
        // The query becomes "buildx", which matches nothing, so the empty-search text shows.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("x")
        until { shows(L10n.t("home.empty_search")) }
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextClearance()
        until { shows("Editor") && !shows("Mail") }
        // The folded group's header shows its label with a down arrow.
        val list = rule.onAllNodes(hasScrollToKeyAction()).onFirst()
        // Scrolling to the header's key brings it into the lazy list before it is tapped.
        list.performScrollToKey("hdr:installed")
        tap(node(L10n.t("workspace.installed") + "  ▾"))
        list.performScrollToNode(hasText("Mail"))
        tap(node("Mail"))
        until { vm.activeWindowId.value != 0 }
        // Both recorded calls are matched by substrings of their argument lists that contain
        // Mail's bundle id.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeSendAppAction") && ", 0, com.example.mail, 0, 0]" in it })
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeStartRemoteSession") && "com.example.mail, 0]" in it })
        assertTrue(shows("Mail"))
    }

    @Test
    fun windowsAreSwitchedCycledFollowedAndReturnedTo() {
        openEditorWindows()
        assertTrue(DesktopHost.received.toList().any { "workspace_previews" in it })
        // The check mark and two spaces mark the active window in the sheet.
        assertTrue(shows("✓  notes.md"))
        tap(node("todo.md"))
        until { vm.activeWindowId.value == 1002 && shows("todo.md") }
        // The popover of notes.md is left out of the cycle.
        vm.cycleTopWindow(1)
        assertEquals(1001, vm.activeWindowId.value)
        // A new window of the app on the computer is followed; the banner goes back to the one before.
        val draft = WindowTopologyItem(1004, 0, 1, 0f, 0f, 900f, 700f, "draft.md", "", "com.example.editor")
        vm.handleControlEvent(ControlEvent.WindowTopology(vm.windowTopology.value + draft))
        until { vm.activeWindowId.value == 1004 && shows(L10n.t("remote.window_follow_banner", "draft.md")) }
        tap("remote.window_return_prev")
        // Returning goes back to 1001, the window active before the follow.
        until { vm.activeWindowId.value == 1001 }
    }

    @Test
    fun aWindowIsClosedOnlyAfterConfirmingAndTheSessionMovesOn() {
        openEditorWindows()
        tap(rule.onAllNodesWithContentDescription(L10n.t("workspace.close_window")).onFirst())
        tap("workspace.close_window")
        tap("btn.cancel")
        // Cancelling the confirmation sends no close request.
        assertTrue(DesktopHost.received.toList().none { "workspace_close_window" in it })
        tap(rule.onAllNodesWithContentDescription(L10n.t("workspace.close_window")).onFirst())
        tap("workspace.close_window")
        tap("btn.close")
        until { DesktopHost.received.toList().any { "workspace_close_window" in it } }
        // single fails unless exactly one close call was recorded. Its payload names action 2,
        // Editor's bundle, pid 812 and window 1001.
        assertTrue(DesktopHost.received.toList().single { "workspace_close_window" in it }
            .contains("{\"action\":2,\"bundleId\":\"com.example.editor\",\"pid\":812,\"windowId\":1001}"))
        // The window on screen is gone, so the session moves to the app's other window.
        until { vm.activeWindowId.value == 1002 }
        until { vm.remoteApps.value.first { it.name == "Editor" }.windows.size == 1 }
        assertTrue(!shows("notes.md"))
    }
}
