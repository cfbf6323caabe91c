package app.prineren.remote

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Jobs 33 (Listen sessions) and 34 (Studio chat with a host window) from MainActivity, connected to the desktop-host stand-in. */
@RunWith(RobolectricTestRunner::class)
class ListenStudioJobsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Context = ApplicationProvider.getApplicationContext()
    private lateinit var controller: ActivityController<MainActivity>
    private val vm: OpenUUViewModel get() = controller.get().viewModel
    private val mac = DeviceBookEntry("mac", "Studio Mac", "482913576", savedPin = "2468", deviceCode = "482913576")

    /** Starts the app past its launch intro and connects; the host's snapshot brings its pins, listen sessions and studio. */
    @Before
    fun start() {
        DesktopHost.received.clear()
        // The library's view model factory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        DeviceBookRepository(app.filesDir).saveAll(listOf(mac))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.mainClock.advanceTimeBy(3_000)
        until { vm.canUseApp.value }
        vm.connectToDeviceBookEntry(mac)
        until { vm.watchedPins.value.size == 2 && vm.listenSessions.value.isNotEmpty() && vm.studio.value != null }
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        // Runs what Compose's UI dispatcher still has queued, which Robolectric would drop and so stall the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    private fun sent(kind: String) = DesktopHost.received.filter { it.startsWith("nativeSendPrineRenExt") && it.contains(", $kind, ") }
        .map { it.substringAfter(", $kind, ").removeSuffix("]") }

    @Test
    fun asksARenamesAndConfiguresAListenSession() {
        vm.selectListenSession("listen-sync")
        vm.askListenQuestion("listen-sync", "  When is the launch?  ")
        until { vm.listenSessions.value.single().cards.isNotEmpty() }
        vm.renameListenSpeaker("listen-sync", "t-1", "Dana")
        until { vm.listenSessions.value.single().entries.first().speaker == "Dana" }
        vm.updateListenConfig("listen-sync", true, null)
        until { vm.listenMeta.value["listen-sync"]?.micEnabled == true }

        val card = vm.listenSessions.value.single().cards.single()
        assertEquals("When is the launch?", card.questionSummary)
        assertEquals("- Speaker 1: The launch moves to Thursday.", card.markdownAnswer)
        assertEquals("listen-sync", vm.activeListenPinId.value)
        assertEquals("""{"pinId":"listen-sync","micEnabled":true}""", sent("listen_config").single())
    }

    @Test
    fun enrollsAndAsksAHostWindowThroughTheStudio() {
        // The host's studio starts untrusted: the phone asks to enroll its key once, and the host trusts it.
        until { vm.studio.value?.status == "trusted" }
        vm.openChat("com.example.terminal", "Terminal", 1101)
        val target = vm.studioTarget!!
        vm.studioDraft(target.key).text = "What failed?"
        vm.sendStudio(target, "", "")
        until { vm.studio.value!!.turns.isNotEmpty() }

        val turn = vm.studio.value!!.turns.single()
        assertEquals("pin-terminal" to "What failed?", turn.pin to turn.question)
        assertEquals("Build failed: 2 tests failed in module core", turn.answer)
        val draft = vm.studioDraft(target.key)
        assertTrue(draft.pending.isEmpty() && !draft.failed && draft.text.isEmpty())
        val bodies = sent("workspace_studio").map { JSONObject(JSONObject(it).getString("body")) }
        assertEquals(listOf("request" to 1L, "ask" to 2L), bodies.map { it.getString("op") to it.getLong("serial") })
        assertEquals("1101", bodies.last().getString("window"))
    }
}
