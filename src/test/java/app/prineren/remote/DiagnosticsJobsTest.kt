/*
 * Drives MainActivity under Robolectric into its settings tab and checks the link diagnostics
 * against the DesktopHost host. A diagnosis is graded, shown, copied and cancelled. The debug log
 * is written to a document the user picks. Direct-only mode reaches the native WAN config and
 * yields copyable bypass rules. Relay endpoints are tested, saved, refused when malformed and
 * reset. Every test calls openSettings first, which sets activity and scenario, and diagnose
 * assumes the settings tab is already showing; native calls are checked through the call strings
 * in DesktopHost.received.
 */
package app.prineren.remote

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import java.time.Duration
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.diag.DiagLevel
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ren.onekb.openuu.L10n
import standin.DesktopHost

/** Link diagnostics, the debug log export, direct-only and the network endpoints. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsJobsTest {
    /**
     * The empty rule launches nothing itself; it only finds nodes once the scenario started in
     * openSettings has composed, so no node lookup can come before openSettings.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Both lateinit fields are set only by openSettings; clear reads scenario, so a test that
     * never called openSettings would fail in clear with an uninitialized property.
     */
    private lateinit var activity: MainActivity
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** Ends the app, so that no composition of it is left waiting for a frame in the next test. */
    @After
    fun clear() {
        // Runs after failures too, so a failed test still leaves no activity behind for the next
        // one.
        scenario.close()
        // Only the direct-only test sets this property, but clearing it here also covers a failure
        // in that test, so the next launch uses the default host file again.
        System.clearProperty("standin.host")
    }

    /** Starts the app, lets the launch intro pass and opens the settings tab. */
    private fun openSettings() {
        // The library's view model factory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // onActivity runs its block before launch returns, so activity is filled in before the
        // clock is advanced below.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Moves the compose clock 3 seconds past the launch intro; the canUseApp wait then covers
        // whatever gating is still pending after the intro.
        rule.mainClock.advanceTimeBy(3_000)
        until { activity.viewModel.canUseApp.value }
        tap("wb.tab_settings")
    }

    /**
     * Looks the label up through L10n so the test follows the current language, takes the first
     * match when the same text appears more than once, and invokes the click handler directly
     * instead of injecting a touch.
     */
    private fun tap(key: String) = rule.onAllNodesWithText(L10n.t(key)).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** Waits for the stand-in's answers, letting the phone's clock run on. */
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        // Robolectric's main looper is paused, so each poll must idle it for 200 ms of shadow time
        // to run posted and delayed work; without this the host's answers would never be delivered
        // and waitUntil would fail after 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    /** Opens the link diagnostics sheet and probes the stand-in's host by its device code and PIN. */
    private fun diagnose() {
        tap("tab.link_diagnostics")
        // The host field is cleared first because it may already hold text, and typed input would
        // be appended to it.
        rule.onNodeWithText(L10n.t("connection.host_label")).performTextClearance()
        rule.onNodeWithText(L10n.t("connection.host_label")).performTextInput("482913576")
        // The PIN 2468 goes into the second field, which is found by its literal label and not
        // through L10n.
        rule.onNodeWithText("Tailscale machine name (optional)").performTextInput("2468")
        tap("diag.start")
        // Waiting for the run to end guarantees diagEvaluated holds the finished result before any
        // test reads it.
        until { !activity.viewModel.diagIsRunning.value }
    }

    @Test
    fun linkDiagnosisIsGradedCopiedAndCancelled() {
        openSettings()
        diagnose()
        val vm = activity.viewModel
        // The !! fails the test outright if no evaluation was produced; the level must also show
        // on screen as the word GOOD.
        assertEquals(DiagLevel.GOOD, vm.diagEvaluated.value!!.overallLevel)
        rule.onNodeWithText("GOOD").assertExists()
        // Each check's card reads as its category, headline and explanation.
        val check = vm.diagEvaluated.value!!.items.first()
        // A card's title joins category and headline with a middle dot, e.g. "category · headline"
        // for the first item.
        rule.onNodeWithText("${check.categoryTitle} · ${check.headline}").assertExists()
        rule.onNodeWithText(check.plainExplanation).assertExists()
        tap("diag.copy_report")
        // Reads the text of the first clip item; a missing clipboard service or clip throws on the
        // !! and fails the test.
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The report starts with a header line built from the localized diagnostics title,
        // followed by the probed code 482913576 on its own line.
        assertTrue(clip, clip.startsWith("=== Tally " + L10n.t("tab.link_diagnostics") + " ===\n482913576\n"))
        // The route summary in the report carries the mode, protocol and remote address of the
        // host's answer.
        assertTrue(clip, clip.contains("Mode: lan | Proto: quic | Remote: 192.168.50.20:39481"))
        tap("diag.start")
        // No wait here: the flag is already true straight after the tap, so cancel hits a run
        // still in progress.
        assertTrue(vm.diagIsRunning.value)
        tap("diag.cancel")
        // Cancel clears the running flag at once, and the native cancel call must appear in the
        // host's call log.
        assertFalse(vm.diagIsRunning.value)
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeCancelDiagnosis") })
    }

    @Test
    fun debugLogIsWrittenToThePickedDocument() {
        openSettings()
        diagnose()
        // Export asks the system for a new document with ACTION_CREATE_DOCUMENT and a suggested
        // file name; the shadow records that request instead of showing a picker.
        tap("ui.export_diagnostics")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("Tally-Diagnostics.txt", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val document = Uri.parse("content://documents/Tally-Diagnostics.txt")
        val written = ByteArrayOutputStream()
        // Registering a stream for the URI makes the app's write to the content resolver land in
        // written.
        shadowOf(activity.contentResolver).registerOutputStream(document, written)
        // Hands the chosen URI back as a RESULT_OK result, as the document picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document))
        // The log is written asynchronously after the result arrives, so the test waits until
        // bytes appear.
        until { written.size() > 0 }
        val log = written.toString(Charsets.UTF_8)
        assertTrue(log, log.startsWith("Tally 1.4.0 (10600) Android "))
        // The log must include the diagnosis result line from the run made just before, which is
        // why diagnose runs before the export.
        assertTrue(log, log.contains("诊断结果 ok=true route=lan"))
    }

    @Test
    fun directOnlyReachesTheTransportAndBypassRulesAreCopied() {
        // A host reached through the relay, so the result offers the proxy guides.
        val host = JSONObject(DesktopHost::class.java.getResource("/standin/desktop-host.json")!!.readText())
        // Only link.link_mode changes; every other field stays as it is in the bundled host JSON.
        host.getJSONObject("link").put("link_mode", "wan_relay")
        val file = File.createTempFile("relay-host", ".json").apply { writeText(host.toString()) }
        // The property must be set before openSettings launches the app, since the host file path
        // is taken from it.
        System.setProperty("standin.host", file.path)
        openSettings()
        tap("net.mode_direct_only")
        assertTrue(activity.viewModel.directOnlyNoRelay.value)
        // last throws if no nativeSetWanConfigJson call was made; the newest such call must carry
        // the direct_only_no_relay flag set to true.
        assertTrue(DesktopHost.received.toList().last { it.startsWith("nativeSetWanConfigJson") }.contains("{\"direct_only_no_relay\":true}"))
        diagnose()
        tap("diag.btn_copy_proxy_rules")
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copied rules start with a comment header and a process-name DIRECT rule, and further
        // down list the STUN domain as DIRECT.
        assertTrue(clip, clip.startsWith("# Tally Direct Rules (Clash / Mihomo / Surge)\n- PROCESS-NAME,Tally,DIRECT"))
        assertTrue(clip, clip.contains("- DOMAIN,stun.cloudflare.com,DIRECT"))
    }

    @Test
    fun endpointsAreTestedSavedAndReset() {
        openSettings()
        tap("wb.open_advanced_network")
        // The advanced network page first shows the default relay URL.
        rule.onNodeWithText("https://relay.example.invalid").assertExists()
        tap("ops.network.test")
        // A test result shows as one text, "relay label · reachable", so the wait polls for that
        // exact node.
        until { rule.onAllNodesWithText(L10n.t("ops.network.relay") + " · " + L10n.t("ops.network.reachable")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("https://relay.example.invalid").performTextClearance()
        // After clearing, the field is found by its label, since it no longer holds any text to
        // match.
        rule.onNodeWithText(L10n.t("ops.network.relay")).performTextInput("https://relay.other.invalid")
        tap("ops.network.test")
        // The other address tests unreachable, yet the next save still goes through, so saving
        // does not depend on reachability.
        until { rule.onAllNodesWithText(L10n.t("ops.network.relay") + " · " + L10n.t("ops.network.unreachable")).fetchSemanticsNodes().isNotEmpty() }
        tap("ops.network.save")
        assertTrue(DesktopHost.received.toList().last { it.startsWith("nativeSetNetworkOverrideJson") }.contains("relay.other.invalid"))
        rule.onNodeWithText(L10n.t("ops.network.saved")).assertExists()
        rule.onNodeWithText("https://relay.other.invalid").performTextClearance()
        // An address without a scheme, "relay", is refused on save with the invalid-address
        // message.
        rule.onNodeWithText(L10n.t("ops.network.relay")).performTextInput("relay")
        tap("ops.network.save")
        until { rule.onAllNodesWithText(L10n.t("ops.network.invalid")).fetchSemanticsNodes().isNotEmpty() }
        // Typing clears the message; the check refuses the address too.
        rule.onNodeWithText("relay").performTextInput("s")
        rule.onNodeWithText(L10n.t("ops.network.invalid")).assertDoesNotExist()
        tap("ops.network.test")
        until { rule.onAllNodesWithText(L10n.t("ops.network.invalid")).fetchSemanticsNodes().isNotEmpty() }
        tap("ops.network.reset")
        // Reset brings the field back to the default relay URL.
        rule.onNodeWithText("https://relay.example.invalid").assertExists()
    }
}
