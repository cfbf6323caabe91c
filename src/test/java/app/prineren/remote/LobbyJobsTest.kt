/*
 * Exercises MainActivity's lobby end to end against DesktopHost, which answers device code
 * 482913576 with PIN 2468. The tests cover typed and saved connections, wrong and missing PINs,
 * discovery through NSD, online probing, auto-reconnect, a deep link, device book edits kept
 * across restarts, window-layout restore, and cancel and disconnect. Tests call seed before start
 * because the device book file and shared preferences are read at launch; start closes any running
 * scenario first, so calling it again inside a test is a restart over the same files. clear
 * empties DesktopHost.received before each test, so assertions on native calls only see that
 * test's calls.
 */
package app.prineren.remote

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.ConnectionPhase
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.DeviceBookRepository
import ren.onekb.openuu.L10n
import ren.onekb.openuu.OpenUUViewModel
import standin.DesktopHost

/** The lobby's jobs (and its settings' window-layout restore), against the desktop-host stand-in (code 482913576, PIN 2468). */
@RunWith(RobolectricTestRunner::class)
class LobbyJobsTest {
    /**
     * The empty rule launches nothing; it finds nodes in whatever activity start has launched.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The application context writes the seed files before launch and reaches the system services
     * whose shadows the tests drive.
     */
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * Nullable because stop runs at the start of every start call, before any scenario may exist.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity
    /**
     * The getter reads activity on each access, so after a restart it returns the new activity's
     * view model.
     */
    private val vm: OpenUUViewModel get() = activity.viewModel
    /**
     * The saved entry with id "mac" carries both the code and the PIN the host accepts, so
     * connecting from it succeeds.
     */
    private val studio = DeviceBookEntry("mac", "Studio Mac", "482913576", savedPin = "2468", deviceCode = "482913576")

    /** The view model factory keeps the first test's Application in a static: each test starts from its own. */
    @Before
    fun clear() {
        // Emptied before each test, because assertions of the form "any call starts with" would
        // otherwise match calls left over from earlier tests.
        DesktopHost.received.clear()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() {
        // Only anAttemptIsCancelledAndASessionDisconnected swaps the main dispatcher; resetting
        // here as well undoes the swap if that test fails in between.
        Dispatchers.resetMain()
        scenario?.close()
        // Cleared so that a later stop or start does not close the same scenario twice.
        scenario = null
    }

    /** Saves a device book and the auto-reconnect setting, as an earlier run of the app would have. */
    private fun seed(vararg entries: DeviceBookEntry, reconnect: Boolean = false, last: String = "") {
        // Written to the app's filesDir before launch, where the app reads its book on start.
        DeviceBookRepository(app.filesDir).saveAll(entries.toList())
        // commit writes synchronously, unlike apply, so the values are on disk before the activity
        // launches and reads them; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("prineren_openuu_prefs", 0).edit()
            .putBoolean("auto_reconnect_last_mac", reconnect).putString("last_connected_device_id", last).commit()
    }

    /** Starts the app and lets the launch intro pass; before that, [beforeUse] runs while the app may not be used yet. */
    private fun start(beforeUse: () -> Unit = {}) {
        // Closing any running scenario first is what turns a second start in one test into a
        // restart over the saved files.
        stop()
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // beforeUse runs after launch but before the clock passes the intro, so the app is still
        // gated while it runs.
        beforeUse()
        // Moves the compose clock 3 seconds past the intro; the canUseApp wait then covers the
        // rest of the launch gating.
        rule.mainClock.advanceTimeBy(3_000)
        until { vm.canUseApp.value }
    }

    /** Waits for the stand-in's answers, letting the phone's clock run on. */
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000) {
        // The paused main looper has to be idled on each poll so the host's posted answers run;
        // without it the wait would time out after 10 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        check()
    }

    /**
     * Takes the first node with the text, because names like a device alias can appear on more
     * than one node.
     */
    private fun node(text: String) = rule.onAllNodesWithText(text).onFirst()
    private fun tap(node: SemanticsNodeInteraction) = node.performSemanticsAction(SemanticsActions.OnClick)
    private fun tap(key: String) = tap(node(L10n.t(key)))
    /**
     * Indexes every node that accepts text input, in tree order, so field(0) and field(1) depend
     * on the order of the inputs on the screen.
     */
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    private fun connected() = vm.connectionPhase.value.isConnected

    private fun typeInSheet(target: String, pin: String) {
        // The add-device sheet has the target in field 0 and the PIN in field 1; an empty pin
        // leaves the PIN field untouched.
        tap(rule.onNodeWithContentDescription(L10n.t("lobby.add_device")))
        field(0).performTextInput(target)
        if (pin.isNotEmpty()) field(1).performTextInput(pin)
    }

    @Test
    fun typedCodeAndPinConnectThroughTheRealBridgeAndTheWorkbenchOffersOnlyTheOtherSavedComputers() {
        seed(studio, DeviceBookEntry("lan", "Office", "192.168.50.20"))
        start()
        // The native runtime is created during launch, before any connection.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeCreateRuntime") })
        tap(rule.onNodeWithContentDescription(L10n.t("lobby.add_device")))
        // An empty target can't be sent.
        node(L10n.t("btn.connect")).assertIsNotEnabled()
        // The code is typed with spaces; the native connect call logged below carries "482913576,
        // 39481, 2468", so the spaces are gone and a port has been added.
        field(0).performTextInput("482 913 576")
        field(1).performTextInput("2468")
        tap("btn.connect")
        until { connected() }
        assertEquals("Studio Desktop", vm.hostName.value)
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeConnectInMode") && "482913576, 39481, 2468" in it })
        node("Studio Desktop").assertExists()
        // The typed code is the saved Studio Mac's, which isn't offered as a computer to switch to.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Office"))
        rule.onAllNodesWithText("Studio Mac").assertCountEquals(0)
    }

    @Test
    fun wrongPinShowsOnTheSheetAndNoPinAsksForThePairingPin() {
        start()
        typeInSheet("482913576", "1111")
        // Back while the attempt runs leaves the sheet open, so its error shows.
        DesktopHost.hold(true)
        tap("btn.connect")
        node(L10n.t("btn.cancel")).assertExists()
        Espresso.pressBack()
        // One second of idle lets the back press be handled while answers are still held;
        // releasing them afterwards lets the attempt end in an error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        DesktopHost.hold(false)
        until { vm.connectionPhase.value is ConnectionPhase.Error }
        // The error shows on the still-open sheet, so back during an attempt did not dismiss it.
        node(L10n.t("home.error_bad_code_or_pin")).assertIsDisplayed()
        assertFalse(vm.showsPairingPinPrompt.value)
        field(1).performTextClearance()
        // With the PIN field cleared, connecting asks for the pairing PIN in a prompt instead of
        // failing.
        tap("btn.connect")
        until { vm.showsPairingPinPrompt.value }
        // Picks the text input inside the dialog that shows the pair.enter_pin text, not the
        // sheet's own fields.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(hasAnyDescendant(hasText(L10n.t("pair.enter_pin"))))).performTextInput("2468")
        tap("btn.ok")
        until { connected() }
        assertFalse(vm.showsPairingPinPrompt.value)
    }

    @Test
    fun savedDeviceConnectsFromItsCardAWrongSavedPinShowsOnItsCardAndTheSessionSwitchesToAnother() {
        val tailnet = DeviceBookEntry("ts", "Tailnet", "100.88.12.7", savedPin = "2468", connectionMode = ConnectionMode.TAILSCALE, tailscaleAddress = "100.88.12.7")
        // Office's saved PIN 0000 differs from the host's 2468, so tapping its card ends in an
        // error.
        seed(studio, DeviceBookEntry("lan", "Office", "192.168.50.20", savedPin = "0000"), tailnet)
        start()
        tap(node("Office"))
        until { vm.connectionPhase.value is ConnectionPhase.Error }
        // connectionSource holds the id of the entry that made the attempt, here "lan" for Office.
        assertEquals("lan", vm.connectionSource.value)
        node(L10n.t("home.error_bad_code_or_pin")).assertExists()
        tap(node("Studio Mac"))
        until { connected() }
        assertEquals("mac", vm.connectionSource.value)
        // The workbench lists the other saved computers; one is confirmed in its dialog, which disconnects and connects.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Tailnet"))
        tap(node("Tailnet"))
        // The confirm button is the first clickable node, other than cancel, under an ancestor
        // showing the switch dialog title "switch_host · Tailnet".
        tap(rule.onAllNodes(hasClickAction() and !hasText(L10n.t("btn.cancel")) and
            hasAnyAncestor(hasAnyDescendant(hasText(L10n.t("workspace.switch_host") + " · Tailnet")))).onFirst())
        until { connected() && vm.connectionSource.value == "ts" }
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeDisconnect") })
        // The switch disconnects first, then connects with Tailnet's saved address.
        assertTrue(DesktopHost.received.toList().last { it.startsWith("nativeConnectInMode") }.contains("100.88.12.7"))
    }

    @Test
    fun nearbyComputersAreListedFromTheRuntimeAndNsdAndOneConnects() {
        start()
        // The runtime's own discovery supplies the first peer before any NSD service is reported.
        until { vm.discoveredPeers.value.isNotEmpty() }
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        // single throws unless exactly one discovery listener is registered for the service type.
        val listener = nsd.getDiscoveryListeners("_openuu._udp.")!!.single()
        val other = NsdServiceInfo().apply { serviceName = "printer"; serviceType = "_ipp._tcp." }
        val laptop = NsdServiceInfo().apply { serviceName = "laptop"; serviceType = "_openuu._udp." }
        // Both services are reported to the same listener; only the one whose type matches the
        // app's is then resolved.
        listener.onServiceFound(other)
        listener.onServiceFound(laptop)
        until { nsd.getResolveListeners(laptop)!!.isNotEmpty() }
        // A service of another type is not resolved.
        assertTrue(nsd.getResolveListeners(other).isNullOrEmpty())
        // The resolved service carries an address, port 39481 and the TXT attributes name and
        // code.
        nsd.getResolveListeners(laptop)!!.single().onServiceResolved(NsdServiceInfo().apply {
            serviceName = "laptop"
            host = InetAddress.getByAddress(byteArrayOf(192.toByte(), 168.toByte(), 50, 31))
            port = 39481
            setAttribute("name", "Work Laptop")
            setAttribute("code", "555666777")
        })
        // Two peers: the one from the runtime and the laptop resolved through NSD.
        until { vm.discoveredPeers.value.size == 2 }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("555666777"))
        // Tapping the peer's code opens the connect sheet with its target filled, so only the PIN
        // is typed into field 1.
        tap(node("482913576"))
        field(1).performTextInput("2468")
        tap("btn.connect")
        until { connected() }
    }

    @Test
    fun savedComputersShowWhetherTheyAreOnlineAndAreProbedAgain() {
        // Old PC's code is not answered by the host, so its probe reports it offline.
        seed(studio, DeviceBookEntry("pc", "Old PC", "123456789", deviceCode = "123456789"))
        start()
        until { vm.probeResults.value.size == 2 }
        // The summary is built from the online and total counts, 1 of 2 here.
        node(L10n.t("lobby.online_summary", "1", "2")).assertExists()
        assertFalse(vm.probeResults.value.getValue("pc").online)
        // The refresh button and a returning network both probe again, once nearby discovery is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Clearing the log right after discovery ends means the next probe call can only come from
        // the refresh tap.
        DesktopHost.received.clear()
        // The refresh button is the clickable sibling of the recent-devices heading that isn't the
        // add-device button.
        tap(node(L10n.t("lobby.recent_devices")).onParent().onChildren()
            .filter(hasClickAction() and !hasContentDescription(L10n.t("lobby.add_device"))).onFirst())
        until { DesktopHost.received.toList().any { it.startsWith("nativeProbeDevicesOnline") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        DesktopHost.received.clear()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Calls onAvailable on the single registered network callback with the active network, as
        // if the network came back.
        network.networkCallbacks.single().onAvailable(app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!)
        until { DesktopHost.received.toList().any { it.startsWith("nativeProbeDevicesOnline") } }
        // A returning network also tells the runtime that the network changed, besides probing
        // again.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeNotifyNetworkChange") })
    }

    @Test
    fun theLastComputerIsReconnectedOnlyWhenItIsOnline() {
        val pc = DeviceBookEntry("pc", "Old PC", "123456789", deviceCode = "123456789")
        seed(studio, pc, reconnect = true, last = "pc")
        start()
        until { vm.probeResults.value.size == 2 }
        // The last device, Old PC, is offline, so after both probes the app stays idle instead of
        // reconnecting.
        assertEquals(ConnectionPhase.Idle, vm.connectionPhase.value)
        stop()
        // Same book, but the last device is now the online Studio Mac, so this restart reconnects
        // on its own.
        seed(studio, pc, reconnect = true, last = "mac")
        start()
        until { connected() }
        assertEquals("mac", vm.connectionSource.value)
    }

    @Test
    fun aLinkParkedUntilTheAppMayBeUsedOpensTheDeviceWhoseModeAndTailscaleAddressAreChosen() {
        start {
            assertFalse(vm.canUseApp.value)
            // The link carries the code, PIN and a display name for the device.
            vm.handleIncomingIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prineren://pair?code=482913576&pin=2468&name=Studio")))
            // While the app is still gated the link is held back, so nothing is scanned yet; it
            // appears once the app may be used.
            assertEquals(null, vm.scannedPairing.value)
        }
        until { vm.scannedPairing.value != null }
        node("Studio").assertExists()
        // Choosing TAILSCALE mode disables connect until an address is saved.
        tap(node("TAILSCALE"))
        // Without a saved address there is nothing to connect to.
        node(L10n.t("btn.connect")).assertIsNotEnabled()
        // With TAILSCALE chosen, the first text input is the address field.
        field(0).performTextInput("100.88.12.7")
        tap("btn.save")
        tap("btn.connect")
        until { connected() }
        // The native connect call carries both the saved address and the tailscale mode.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeConnectInMode") && "100.88.12.7" in it && "tailscale" in it })
    }

    /** Opens a saved device's connection sheet: its card's edit button, the menu, the connection method. */
    private fun openConnectionSheet(name: String) {
        // Relies on the card's first clickable child being its edit button.
        tap(node(name).onChildren().filter(hasClickAction()).onFirst())
        tap(rule.onNodeWithContentDescription(L10n.t("common.more_actions")))
        tap("connection.mode")
    }

    @Test
    fun theBookFollowsTheHostAndKeepsRenamesFavoritesModesAndRemovalsAfterARestart() {
        // The saved alias is just the device code, which the host's name then replaces.
        seed(studio.copy(alias = "482913576"))
        start()
        // The code standing in for a name gives way to the host's name.
        until { vm.deviceBook.value.single().alias == "Studio Desktop" }
        tap(node("Studio Desktop"))
        until { connected() }
        // Connecting records the host's remote device id in the book entry; removal later relies
        // on it.
        assertEquals("host-7f3a9c21", vm.deviceBook.value.single().remoteDeviceId)
        // Back is pressed on each poll, because the first press only leaves the workbench for its
        // watch tab and a later one brings up the disconnect confirmation.
        until { activity.onBackPressedDispatcher.onBackPressed(); rule.onAllNodesWithText(L10n.t("wb.disconnect_confirm")).fetchSemanticsNodes().isNotEmpty() }
        // Picks the clickable node among those labelled disconnect in the confirmation dialog.
        tap(rule.onAllNodesWithText(L10n.t("btn.disconnect")).filter(hasClickAction()).onFirst())
        until { vm.connectionPhase.value == ConnectionPhase.Idle }
        tap(node("Studio Desktop").onChildren().filter(hasClickAction()).onFirst())
        field(0).performTextClearance()
        field(0).performTextInput("Desk")
        tap("btn.save")
        // Restarts straight after saving, so the rename must have been written to disk.
        start()
        // Waiting for probe results means the lobby has loaded the book before the renamed card is
        // looked up.
        until { vm.probeResults.value.isNotEmpty() }
        node("Desk").assertExists()
        // Made a favorite and reached over Tailscale at an address, then back.
        openConnectionSheet("Desk")
        tap("lobby.favorite")
        until { vm.deviceBook.value.single().favorite }
        tap(node("TAILSCALE"))
        field(0).performTextClearance()
        field(0).performTextInput("100.88.12.7")
        tap("btn.save")
        // The mode and address are saved together; both must match in the single book entry.
        until { vm.deviceBook.value.single().run { connectionMode == ConnectionMode.TAILSCALE && tailscaleAddress == "100.88.12.7" } }
        openConnectionSheet("Desk")
        tap("lobby.unfavorite")
        tap(node("PRINEREN"))
        tap("btn.save")
        // Unfavoriting and switching back to PRINEREN mode are saved in one go.
        until { vm.deviceBook.value.single().run { !favorite && connectionMode == ConnectionMode.PRINEREN } }
        tap(node("Desk").onChildren().filter(hasClickAction()).onFirst())
        tap(rule.onNodeWithContentDescription(L10n.t("common.more_actions")))
        tap("lobby.remove_device")
        assertTrue(vm.deviceBook.value.isEmpty())
        // Removal empties the book at once and removes the host as a trusted peer by the recorded
        // remote id.
        assertTrue(DesktopHost.received.toList().any { it.startsWith("nativeRemoveTrustedPeer") && "host-7f3a9c21" in it })
        start()
        // A filled identity shows the relaunch has finished loading, so the empty book is what was
        // read back from disk.
        until { vm.identitySnapshot.value.deviceId.isNotEmpty() }
        assertTrue(vm.deviceBook.value.isEmpty())
    }

    /** The settings offer to restore the computer's window layout while one is connected. */
    @Test
    fun settingsRestoreTheConnectedComputersWindowLayout() {
        start()
        tap("wb.tab_settings")
        // The restore entry is missing while no computer is connected.
        node(L10n.t("settings.restore_windows_title")).assertDoesNotExist()
        // Goes back to the lobby through the recent-devices tab to connect from there.
        tap("lobby.recent_devices")
        typeInSheet("482913576", "2468")
        tap("btn.connect")
        until { connected() }
        tap("wb.tab_settings")
        tap("settings.restore_windows_title")
        node(L10n.t("settings.restore_windows_sent")).assertExists()
        // Tapping restore shows a sent message and sends the restore_all_windows extension command
        // to the host.
        until { DesktopHost.received.toList().any { it.startsWith("nativeSendPrineRenExt") && "restore_all_windows" in it } }
    }

    @Test
    fun anAttemptIsCancelledAndASessionDisconnected() {
        start()
        typeInSheet("482913576", "2468")
        // The host's answers wait until the attempt has been cancelled.
        val host = StandardTestDispatcher()
        // Main-dispatcher coroutines are only queued, so both the connect and the cancel tap are
        // handled before any of the host's answers run.
        Dispatchers.setMain(host)
        tap("btn.connect")
        tap("btn.cancel")
        // runCurrent runs the queued work at the current virtual time before the real main
        // dispatcher is put back.
        host.scheduler.runCurrent()
        Dispatchers.resetMain()
        until { DesktopHost.received.toList().any { it.startsWith("nativeDisconnect") } }
        // A cancelled attempt disconnects natively and leaves the phase idle.
        assertEquals(ConnectionPhase.Idle, vm.connectionPhase.value)
        // The sheet is still open with the typed code and PIN, so connect can be tapped again
        // right away.
        tap("btn.connect")
        until { connected() }
        // Back leaves the workbench for its watch tab, then asks whether to disconnect.
        until { activity.onBackPressedDispatcher.onBackPressed(); rule.onAllNodesWithText(L10n.t("wb.disconnect_confirm")).fetchSemanticsNodes().isNotEmpty() }
        tap(rule.onAllNodesWithText(L10n.t("btn.disconnect")).filter(hasClickAction()).onFirst())
        until { vm.connectionPhase.value == ConnectionPhase.Idle }
        node(L10n.t("lobby.add_device")).assertExists()
    }
}
