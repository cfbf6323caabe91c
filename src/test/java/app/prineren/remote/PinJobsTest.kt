/*
 * Drives MainActivity under Robolectric through its Compose UI and its view model while it is
 * connected to DesktopHost, and checks both what the screen shows and which calls reach the host.
 * Each test begins in start(): one device-book entry is saved, the activity is built, the launch
 * clock is skipped, and the view model connects until two watched pins and the Terminal card are
 * present. The host answers asynchronously, so checks poll through until(), which idles the main
 * looper in 200 ms steps for up to 10 s. received(), payloads() and sent() read
 * DesktopHost.received, a static list cleared at each start, and pick out nativeSendPrineRenExt
 * calls by their kind. stop() tears the activity down and drains the main looper before the next
 * test.
 */
package app.prineren.remote

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceBookRepository
import ren.onekb.openuu.OpenUUViewModel
import standin.DesktopHost

/** Pins, watch, alerts, Listen sessions and the Studio from MainActivity, connected to the desktop-host stand-in. */
@RunWith(RobolectricTestRunner::class)
class PinJobsTest {
    /**
     * An empty rule owns no activity, so it finds whatever content the Robolectric-built
     * MainActivity sets.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on each use, so it always names the current activity's view
     * model; using it before start() fails on the lateinit controller.
     */
    private val vm: OpenUUViewModel get() = controller.get().viewModel
    /**
     * The one saved device every test connects to; its id "mac" reappears as the device parameter
     * of the alert link checked in watchAlertIsNotifiedAndItsLinkOpensTheEntry.
     */
    private val studio = DeviceBookEntry("mac", "Studio Mac", "482913576", savedPin = "2468", deviceCode = "482913576")

    /** Starts the app past its launch intro and connects to the stand-in, whose two pins then show. */
    @Before
    fun start() {
        // DesktopHost.received is static and outlives a test, so it is emptied first; sent() then
        // sees only this test's calls.
        DesktopHost.received.clear()
        // The library's view model factory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Written into filesDir before the activity is built, so the book already holds the entry
        // when the app and its view model start.
        DeviceBookRepository(app.filesDir).saveAll(listOf(studio))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.mainClock.advanceTimeBy(3_000)
        // canUseApp must be true before connecting, otherwise the main screens are not reachable.
        until { vm.canUseApp.value }
        vm.connectToDeviceBookEntry(studio)
        // Later tests rely on both pin-terminal and pin-editor existing, so the connection counts
        // as ready only once two pins arrived and the Terminal card is composed.
        until { vm.watchedPins.value.size == 2 && shows("Terminal") }
    }

    @After
    fun stop() {
        // Runs the lifecycle in Android's own order, pause then stop then destroy.
        controller.pause().stop().destroy()
        // Runs what Compose's UI dispatcher still has queued, which Robolectric would drop and so stall the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each poll first lets 200 ms of main-looper time pass, so posted and delayed tasks run; if
     * the check stays false for 10 s, waitUntil throws and the test fails.
     */
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    /**
     * Matches whole text values, not substrings, so shows("1") only finds a node whose text is
     * exactly "1".
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Copies the list while holding its monitor, so the filtering below works on a stable
     * snapshot.
     */
    private fun received() = synchronized(DesktopHost.received) { DesktopHost.received.toList() }
    /**
     * Keeps nativeSendPrineRenExt calls that contain ", kind, " and returns the text after that
     * marker without a trailing "]"; a call ending in ", listen_config, {"pinId":"x"}]" gives
     * {"pinId":"x"}.
     */
    private fun payloads(kind: String) = received().filter { it.startsWith("nativeSendPrineRenExt") && it.contains(", $kind, ") }
        .map { it.substringAfter(", $kind, ").removeSuffix("]") }
    private fun sent(kind: String) = payloads(kind).isNotEmpty()
    /**
     * Invokes the node's OnClick action directly instead of injecting a touch.
     */
    private fun tap(node: SemanticsNodeInteraction) = node.performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Several nodes can carry the same text; the first in semantics-tree order is tapped.
     */
    private fun tap(text: String) = tap(rule.onAllNodesWithText(text).onFirst())
    private fun tapIcon(description: String) = tap(rule.onAllNodesWithContentDescription(description).onFirst())
    /**
     * Null once the pin is gone, which is how the unpin tests detect removal.
     */
    private fun pin(id: String) = vm.watchedPins.value.firstOrNull { it.id == id }

    /** Scrolls the screen's list to the node with the text, which the list composes only once near. */
    private fun scrollTo(text: String) {
        // After navigation the scrollable list may not be composed yet, and performScrollToNode
        // fails when no node matches.
        until { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))
    }

    private fun openTerminal() {
        scrollTo("Terminal")
        tap("Terminal")
        // The window title shows once the pin's detail screen is open; scrolling to the "Build
        // failed" entry then brings that entry's actions into composition.
        until { shows("build — zsh") }
        scrollTo("Build failed")
    }

    @Test
    fun jumpsIntoAPinsWindowFromItsDetailAndFromARemoteLink() {
        openTerminal()
        tapIcon("Open remote")
        // Opening the remote view both enters the remote workspace on this pin and asks the host
        // to start streaming it.
        until { vm.inRemoteWorkspace.value && vm.activeAdaptState.value.pinId == "pin-terminal" }
        assertTrue(sent("start_watch_pin_remote"))
        // Delivered to the already running activity; the link's code matches the studio entry, and
        // the pin parameter switches the workspace to pin-editor.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prineren://remote?pin=pin-editor&code=482913576")))
        until { vm.activeAdaptState.value.pinId == "pin-editor" }
    }

    @Test
    fun readsAPinsTimelineAndMarksItsEntryRead() {
        openTerminal()
        assertTrue(shows("2 tests failed in module core"))
        // The failed-build entry is pin-terminal's one unread alert, and marking it read sends
        // workspace_read_items and drops the count to 0.
        assertEquals(1, pin("pin-terminal")!!.unreadAlertCount)
        tapIcon("Mark as read")
        until { pin("pin-terminal")!!.unreadAlertCount == 0 }
        assertTrue(sent("workspace_read_items"))
    }

    @Test
    fun followsStartsAndSteersThePinsBots() {
        scrollTo("Request")
        tap("Request")
        // Request is on the top-level list; its only visible result is this toast.
        until { vm.toastMessage.value == "Request sent, waiting for the computer" }
        openTerminal()
        scrollTo("Finish")
        tap("Finish")
        until { sent("workspace_task") }
        // Besides the workspace_task extension call, some host call must name botFinish.
        assertTrue(received().any { it.contains("botFinish") })
        tapIcon("Back")
        scrollTo("Editor")
        tap("Editor")
        until { shows("notes.md") }
        tapIcon("More")
        tap("Scope")
        // After Scope is chosen, the first text field on the screen takes the scope text.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("unsaved")
        tap("Start")
        until { vm.toastMessage.value == "Following started" }
    }

    @Test
    fun workbenchShowsThePinsWithUnreadCountsAndFiltersThemBySearch() {
        // The exact text "1" is the unread count that pin-terminal's single alert gives.
        assertTrue(shows("1"))
        assertFalse(shows("The computer is locked"))
        // The first text field is the search; "edit" hides Terminal and keeps Editor, and the
        // query is also held in vm.searchQuery.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("edit")
        until { !shows("Terminal") && shows("Editor") }
        assertEquals("edit", vm.searchQuery.value)
        tap("Devices")
        until { shows("Keep computer awake") }
        assertFalse(vm.keepAwakeActive.value)
    }

    @Test
    fun pinsANewWindowFromTheCandidatePicker() {
        // Removes pin-terminal first; the same window picked again from the candidates comes back
        // as pin-1101.
        vm.closeRemotePin("pin-terminal")
        until { pin("pin-terminal") == null }
        tap("Pins")
        until { rule.onAllNodesWithContentDescription("Pin a window").fetchSemanticsNodes().isNotEmpty() }
        tapIcon("Pin a window")
        until { sent("watch_list_candidates") && shows("Terminal") }
        // A search leaves the one card it matches, which shows that window's app.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("zsh")
        until { !shows("Editor") }
        tap("Terminal")
        until { pin("pin-1101") != null && shows("build — zsh") }
        assertTrue(sent("watch_pin_window"))
        // A newly pinned window also becomes the selected pin.
        assertEquals("pin-1101", vm.selectedPinId.value)
    }

    @Test
    fun configuresThePinsWatchRulesAndAsksItsAgent() {
        openTerminal()
        tap("Errors")
        // One tap turns error anomalies off, so they start on for this pin.
        until { vm.watchRules.value["pin-terminal"]?.errorAnomalyEnabled == false }
        tap("Finished when idle")
        until { vm.watchRules.value["pin-terminal"]?.idleCompletionEnabled == true }
        scrollTo("Ask")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Tell me when CI is green")
        tap("Ask")
        until { sent("watch_agent_ask") }
        scrollTo("Analyze now")
        tap("Analyze now")
        until { sent("watch_ai_analyze_once") }
        scrollTo("Save")
        // The two fields are told apart by the hint text they show.
        rule.onAllNodes(hasSetTextAction() and hasText("Keyword to watch")).onFirst().performTextInput("FAILED")
        rule.onAllNodes(hasSetTextAction() and hasText("What the AI should watch for")).onFirst().performTextInput("a red build")
        tap("Save")
        until { vm.watchRules.value["pin-terminal"]?.keyword == "FAILED" }
        // Saving a keyword also switches numericOrKeywordEnabled on and stores the AI prompt
        // beside it.
        assertEquals(true to "a red build", vm.watchRules.value["pin-terminal"]!!.let { it.numericOrKeywordEnabled to it.aiPrompt })
    }

    @Test
    fun stopsWatchingAPinOnceItsUnpinIsConfirmed() {
        openTerminal()
        tapIcon("More")
        tap("Unpin")
        // The first Unpin only opens a confirmation; Cancel must close it without sending
        // watch_close_pin.
        until { shows("Unpin Terminal? You will no longer get its alerts.") }
        tap("Cancel")
        until { !shows("Unpin this app?") }
        assertFalse(sent("watch_close_pin"))
        tapIcon("More")
        tap("Unpin")
        until { shows("Unpin this app?") }
        // With the dialog open, the first "Unpin" node is its confirm button.
        tap("Unpin")
        until { pin("pin-terminal") == null && shows("Editor") }
        assertTrue(sent("watch_close_pin"))
    }

    @Test
    fun watchAlertIsNotifiedAndItsLinkOpensTheEntry() {
        // The app asked for the notification permission at its start; the user grants it.
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Asking the host to analyze pin-terminal yields an alert, which must reach both the
        // notification shade and the in-app list.
        vm.triggerManualAIWatchAnalysis("pin-terminal")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        until { notifications.allNotifications.isNotEmpty() && shows("Terminal · Build finished") }
        // single() also fails when more than one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals("Terminal · Build finished", shadowOf(posted).contentTitle)
        val link = shadowOf(posted.contentIntent).savedIntent
        // The link names the device by the entry id, the pin and the alert entry a-2.
        assertEquals("prineren://alert?device=mac&pin=pin-terminal&entry=a-2", link.data.toString())
        controller.newIntent(link)
        until { vm.selectedPinId.value == "pin-terminal" && shows("build — zsh") }
        assertEquals("a-2", vm.selectedEntryId.value)
        // Scrolling to the entry's text shows the opened timeline really holds entry a-2.
        scrollTo("All 214 tests passed")
    }

    @Test
    fun asksARenamesAndConfiguresAListenSession() {
        until { vm.listenSessions.value.isNotEmpty() }
        vm.selectListenSession("listen-sync")
        // The question carries surrounding spaces, and the card summary checked below is trimmed.
        vm.askListenQuestion("listen-sync", "  When is the launch?  ")
        until { vm.listenSessions.value.single().cards.isNotEmpty() }
        vm.renameListenSpeaker("listen-sync", "t-1", "Dana")
        until { vm.listenSessions.value.single().entries.first().speaker == "Dana" }
        // Only micEnabled is given, and the null argument is left out of the payload, which holds
        // just pinId and micEnabled.
        vm.updateListenConfig("listen-sync", true, null)
        until { vm.listenMeta.value["listen-sync"]?.micEnabled == true }

        val card = vm.listenSessions.value.single().cards.single()
        assertEquals("When is the launch?", card.questionSummary)
        assertEquals("- Speaker 1: The launch moves to Thursday.", card.markdownAnswer)
        assertEquals("listen-sync", vm.activeListenPinId.value)
        assertEquals("""{"pinId":"listen-sync","micEnabled":true}""", payloads("listen_config").single())
    }

    @Test
    fun enrollsAndAsksAHostWindowThroughTheStudio() {
        until { vm.studio.value != null }
        // The host's studio starts untrusted: the phone asks to enroll its key once, and the host trusts it.
        until { vm.studio.value?.status == "trusted" }
        vm.openChat("com.example.terminal", "Terminal", 1101)
        val target = vm.studioTarget!!
        vm.studioDraft(target.key).text = "What failed?"
        // After the send succeeds the draft is emptied: no pending items, not failed, no text.
        vm.sendStudio(target, "", "")
        until { vm.studio.value!!.turns.isNotEmpty() }

        val turn = vm.studio.value!!.turns.single()
        assertEquals("pin-terminal" to "What failed?", turn.pin to turn.question)
        assertEquals("Build failed: 2 tests failed in module core", turn.answer)
        val draft = vm.studioDraft(target.key)
        assertTrue(draft.pending.isEmpty() && !draft.failed && draft.text.isEmpty())
        // Each workspace_studio payload is a JSON object whose "body" is itself a JSON string,
        // hence the double parse.
        val bodies = payloads("workspace_studio").map { JSONObject(JSONObject(it).getString("body")) }
        // Serials rise by one per message: the enroll request is 1 and the question 2.
        assertEquals(listOf("request" to 1L, "ask" to 2L), bodies.map { it.getString("op") to it.getLong("serial") })
        // The window number passed as 1101 to openChat is sent as the string "1101".
        assertEquals("1101", bodies.last().getString("window"))
    }
}
