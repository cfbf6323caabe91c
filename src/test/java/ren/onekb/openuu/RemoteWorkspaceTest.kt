package ren.onekb.openuu

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.rightClick
import app.prineren.remote.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import standin.DesktopHost

/** The remote workspace's jobs, from MainActivity to the desktop-host stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemoteWorkspaceTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, because rule.activity exists only once the rule has launched the activity, which
     * happens after this class is constructed.
     */
    private val vm get() = rule.activity.viewModel

    /**
     * Connects to the stand-in host and opens a workspace (the full desktop, from the Devices tab,
     * unless told otherwise);
     * the canvas's surface is handed over as the platform would, and the first picture is awaited.
     */
    private fun openWorkspace(mode: TouchMode? = null, open: () -> Unit = { tap("Devices", "Full desktop") }) {
        // A fake AVC decoder that copies each input buffer to its output, so frames decode without
        // real codec work.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        rule.runOnIdle { vm.dismissLaunchIntro() }
        rule.waitUntil(5_000) { vm.canUseApp.value }
        rule.runOnIdle { vm.connectSmart("482913576", "2468") }
        // Waiting on isConnected keeps open() from running before a session exists.
        rule.waitUntil(5_000) { vm.connectionPhase.value.isConnected }
        open()
        rule.waitUntil(5_000) { find<SurfaceView>(rule.activity.window.decorView) != null }
        // Robolectric's SurfaceView has no real surface, so its fake holder is wrapped to return
        // one backed by a SurfaceTexture, and every registered callback is told the surface was
        // created.
        val fake = shadowOf(find<SurfaceView>(rule.activity.window.decorView)).fakeSurfaceHolder
        val holder = object : SurfaceHolder by fake {
            override fun getSurface() = Surface(SurfaceTexture(0))
        }
        rule.runOnIdle { fake.callbacks.forEach { it.surfaceCreated(holder) } }
        // The first picture waits up to 2.5 s for the picture to take the snug shape.
        rule.waitUntil(5_000) {
            // Advancing the main looper 100 ms per poll moves delayed work forward, so the 2.5 s
            // snug wait can run out within the 5 s timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            vm.videoStage.value == "ws.video_ready"
        }
        if (mode != null) rule.runOnIdle { vm.setTouchMode(mode) }
        rule.waitForIdle()
        // Traffic from connecting and opening is discarded so that assertions count only what the
        // test triggers.
        DesktopHost.received.clear()
    }

    private fun calls(name: String) = DesktopHost.received.toList().filter { it.startsWith("$name ") }

    /** The i-th argument of each call of the native function. */
    private fun args(name: String, i: Int) = calls(name).map { it.substringAfter('[').removeSuffix("]").split(", ")[i] }

    private inline fun <reified T : View> find(v: View): T? = findOf(v, T::class.java)

    /**
     * Depth-first search of the view tree that returns the first view of the type, the root
     * included.
     */
    private fun <T : View> findOf(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findOf(v.getChildAt(it), type) }
        else -> null
    }

    /**
     * Labels are clicked in order through their semantics action, so no pointer position is
     * needed.
     */
    private fun tap(vararg labels: String) =
        labels.forEach { rule.onNodeWithText(it).performSemanticsAction(SemanticsActions.OnClick) }

    private fun openSheet(vararg path: String) {
        // Every sheet path starts from the Settings button.
        rule.onNodeWithContentDescription("Settings").performClick()
        tap(*path)
    }

    @Test
    fun fullDesktopVideoReachesTheDecoderThenRefreshesAndLeaves() {
        openWorkspace()
        rule.onNodeWithText("Full desktop").assertExists()
        openSheet("More controls", "Diagnostics", "Request keyframe")
        rule.waitUntil(10_000) { calls("nativeRequestKeyframe").isNotEmpty() }
        // Going back leaves the workspace, which must stop the remote session exactly once.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(10_000) { !vm.inRemoteWorkspace.value }
        assertEquals(1, calls("nativeStopRemoteSession").size)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun tapsDragsAndRightClicksReachTheHostInBothTouchModes() {
        openWorkspace(TouchMode.DIRECT_TOUCH)
        rule.onRoot().performTouchInput { click(center) }
        rule.onRoot().performTouchInput { down(center); moveBy(Offset(0f, 60f)); up() }
        rule.waitUntil(10_000) { calls("nativeSendMouseEvent").size >= 5 }
        // Press and release, then a drag: press, moves with the button held, release.
        assertEquals(listOf("1", "2", "1"), args("nativeSendMouseEvent", 4).take(3))
        assertEquals("2", args("nativeSendMouseEvent", 4).last())
        assertTrue(args("nativeSendMouseEvent", 4).contains("3"))
        // A drag that gains a second finger still ends with a release.
        DesktopHost.received.clear()
        // A second finger lands mid-drag; the wait passes only once a release (2) arrives.
        rule.onRoot().performTouchInput { down(0, center); moveBy(0, Offset(0f, 60f)); down(1, center + Offset(80f, 0f)); up(0); up(1) }
        rule.waitUntil(10_000) { args("nativeSendMouseEvent", 4).contains("2") }
        // A mouse's click and right click are the mouse handler's alone: one press and one release each.
        DesktopHost.received.clear()
        rule.onRoot().performMouseInput { click(center); rightClick(center) }
        rule.waitUntil(10_000) { args("nativeSendMouseEvent", 4).count { it == "2" } >= 2 }
        rule.waitForIdle()
        // Plain moves carry action 0 and are filtered out, and argument 5 tells left (0) from
        // right (1), giving left press, left release, right press, right release.
        val clicks = args("nativeSendMouseEvent", 4).zip(args("nativeSendMouseEvent", 5)).filter { it.first != "0" }
        assertEquals(listOf("1" to "0", "2" to "0", "1" to "1", "2" to "1"), clicks)
        DesktopHost.received.clear()
        rule.runOnIdle { vm.setTouchMode(TouchMode.TRACKPAD) }
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(10_000) { calls("nativeSendMouseEvent").size >= 3 }
        // In trackpad mode a tap first sends a move (0), then a press and a release.
        assertEquals(listOf("0", "1", "2"), args("nativeSendMouseEvent", 4))
        DesktopHost.received.clear()
        openSheet("More controls", "Long press to right-click")
        rule.waitUntil(10_000) { calls("nativeSendMouseEvent").size >= 3 }
        // The long-press option produces three events, each with 1 in argument 5, the right-button
        // value from the pairs above.
        assertEquals(listOf("1", "1", "1"), args("nativeSendMouseEvent", 5))
    }

    /** In a watched pin's session (opened by a remote link), three fingers swiped up go on to the next watched pin. */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun threeFingersSwipedUpInAPinsSessionGoOnToTheNextWatchedPin() {
        // The link names a pin and the host code, and the workspace opens from this intent instead
        // of the Devices tab.
        openWorkspace { rule.runOnIdle { vm.handleIncomingIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prineren://remote?pin=pin-editor&code=482913576"))) } }
        assertEquals("pin-editor", vm.activeAdaptState.value.pinId)
        rule.onRoot().performTouchInput {
            (0..2).forEach { down(it, center + Offset(it * 40f, 0f)) }
            // Six steps of 60 px upward for all three fingers, 360 px in all, each followed by
            // move() so every step is dispatched.
            repeat(6) { (0..2).forEach { updatePointerBy(it, Offset(0f, -60f)) }; move() }
            (0..2).forEach { up(it) }
        }
        rule.waitUntil(10_000) { vm.activeAdaptState.value.pinId == "pin-terminal" }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun twoFingersScrollWithPhasesAndTheWheelScrolls() {
        openWorkspace(TouchMode.TRACKPAD)
        rule.onRoot().performTouchInput {
            down(0, center)
            down(1, center + Offset(80f, 0f))
            repeat(6) {
                updatePointerBy(0, Offset(0f, -15f))
                updatePointerBy(1, Offset(0f, -15f))
                move()
            }
            up(0)
            up(1)
        }
        // Argument 8 is the scroll phase; after phase 4 arrives, phase 1 must come first and phase
        // 2 must appear among the rest.
        rule.waitUntil(10_000) { args("nativeSendScrollEventPhased", 8).contains("4") }
        val phases = args("nativeSendScrollEventPhased", 8)
        assertEquals("1", phases.first())
        assertTrue(phases.contains("2"))
        rule.onRoot().performMouseInput { moveTo(center); scroll(2f) }
        rule.waitUntil(10_000) { calls("nativeSendScrollEvent").isNotEmpty() }
        // The wheel goes through the unphased call exactly once, with "false" in argument 6.
        assertEquals("false", args("nativeSendScrollEvent", 6).single())
    }

    @Test
    fun phoneKeyboardTypesTextAndBackspaces() {
        openWorkspace()
        rule.onNodeWithContentDescription("Type").performClick()
        rule.waitUntil(10_000) { find<DirectRemoteImeEditText>(rule.activity.window.decorView) != null }
        val edit = find<DirectRemoteImeEditText>(rule.activity.window.decorView)!!
        rule.runOnIdle {
            // The input connection is driven directly, as an IME would drive it, with no soft
            // keyboard.
            val input = edit.onCreateInputConnection(EditorInfo())!!
            input.commitText("hi", 1)
            input.deleteSurroundingText(2, 0)
        }
        rule.waitUntil(10_000) { calls("nativeSendKeyEvent").size >= 4 }
        // Committed text goes out as one text commit, not as key events.
        assertEquals("hi", args("nativeSendTextCommit", 2).single())
        // Two sentinels deleted: two backspaces (key 51), each down and up.
        assertEquals(listOf("51", "51", "51", "51"), args("nativeSendKeyEvent", 2))
    }

    @Test
    fun shortcutPanelSendsKeysWithStickyModifiersAndQuickAnswers() {
        openWorkspace()
        rule.onNodeWithContentDescription("Type").performClick()
        // ⌘ stays latched for the next key, so Esc goes out as key 53 down and up, each carrying 8
        // in argument 5.
        tap("⌘", "Esc")
        rule.waitUntil(10_000) { calls("nativeSendKeyEvent").size >= 2 }
        assertEquals(listOf("53", "53"), args("nativeSendKeyEvent", 2))
        assertEquals(listOf("8", "8"), args("nativeSendKeyEvent", 5))
        DesktopHost.received.clear()
        // The quick answer sends its letter as text, then key 36.
        tap("y↩")
        rule.waitUntil(10_000) { calls("nativeSendKeyEvent").size >= 2 }
        assertEquals("y", args("nativeSendTextCommit", 2).single())
        assertEquals("36", args("nativeSendKeyEvent", 2).first())
    }

    @Test
    fun pinchZoomsLocallyResetReturnsAndFitTurnsToFill() {
        openWorkspace(TouchMode.DIRECT_TOUCH)
        rule.onRoot().performTouchInput {
            // Two fingers spread from 40 px apart to 180 px apart. The zoom stays local, so no
            // mouse events are sent, and a Reset label shows until it is tapped.
            pinch(center - Offset(20f, 0f), center - Offset(90f, 0f), center + Offset(20f, 0f), center + Offset(90f, 0f))
        }
        rule.onNodeWithText("Reset").assertExists()
        tap("Reset")
        rule.onNodeWithText("Reset").assertDoesNotExist()
        assertTrue(calls("nativeSendMouseEvent").isEmpty())
        // Choosing Fit switches the mode to Fill, whose label then shows.
        openSheet("Fit")
        rule.onNodeWithText("Fill").assertExists()
        assertEquals(VideoFitMode.FILL, vm.videoFitMode.value)
    }

    /** In the zoom bar's Pan mode one finger pans the zoomed picture, and nothing reaches the host. */
    @Test
    fun panModeDragPansThePictureInsteadOfTheHost() {
        openWorkspace(TouchMode.DIRECT_TOUCH)
        rule.onRoot().performTouchInput {
            pinch(center - Offset(20f, 0f), center - Offset(90f, 0f), center + Offset(20f, 0f), center + Offset(90f, 0f))
        }
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(10_000) { calls("nativeSendMouseEvent").size >= 2 }
        // Argument 2 is read as the host x coordinate of a tap at the screen's centre.
        val before = args("nativeSendMouseEvent", 2).first().toFloat()
        DesktopHost.received.clear()
        tap("Pan")
        // With Pan selected, the drag moves the picture 60 px left and up and sends nothing to the
        // host.
        rule.onRoot().performTouchInput { down(center); moveBy(Offset(-60f, -60f)); up() }
        rule.waitForIdle()
        assertTrue(calls("nativeSendMouseEvent").isEmpty())
        // The same point on the screen now lies further right on the host's window.
        tap("Scroll")
        rule.onRoot().performTouchInput { click(center) }
        rule.waitUntil(10_000) { calls("nativeSendMouseEvent").size >= 2 }
        assertTrue(args("nativeSendMouseEvent", 2).first().toFloat() > before)
    }

    @Test
    fun qualityChoiceReachesTheHostEncoder() {
        openWorkspace()
        openSheet("High")
        rule.waitUntil(10_000) { calls("nativeSendStreamQuality").isNotEmpty() }
        // Argument 0 is skipped; the next four must equal what HIGH resolves to on a relay link.
        assertEquals(listOf("1", "2560", "60", "8500"), calls("nativeSendStreamQuality").single().substringAfter("[").split(", ").subList(1, 5))
    }

    @Test
    fun snugWindowFitsTheHostWindowAndRestoresIt() {
        openWorkspace {
            // The app library is fetched and the editor app is opened instead of the full desktop.
            rule.runOnIdle { vm.requestHostAppLibrary() }
            rule.waitUntil(5_000) { vm.remoteApps.value.isNotEmpty() }
            rule.runOnIdle { vm.openHostApp(vm.remoteApps.value.first { it.bundleId == "com.example.editor" }) }
        }
        openSheet("More controls", "Fit the window to the phone")
        rule.waitUntil(10_000) { calls("nativeSendMobileViewport").isNotEmpty() }
        // The first viewport message after choosing the option carries false in argument 1; a
        // second tap sends true, and Restore sets argument 15 to true.
        assertEquals("false", args("nativeSendMobileViewport", 1).last())
        tap("Fit the window to the phone")
        rule.waitUntil(10_000) { args("nativeSendMobileViewport", 1).contains("true") }
        tap("Restore the window's size now")
        rule.waitUntil(10_000) { args("nativeSendMobileViewport", 15).contains("true") }
    }

    @Test
    fun hostNotificationShowsAsBanner() {
        openWorkspace()
        // These texts must show as a banner with no action from the test, so the session has to
        // deliver them on its own.
        rule.onNodeWithText("New message").assertExists()
        rule.onNodeWithText("Lunch at noon?").assertExists()
    }

    @Test
    fun privacyCurtainAndLockOnExitReachTheHost() {
        openWorkspace()
        openSheet("More controls", "Privacy screen")
        rule.waitUntil(10_000) { vm.privacyCurtainEnabled.value }
        tap("Lock the computer when I leave")
        // Two ext messages of kind privacy_toggle are sent: the first turns the curtain on, the
        // second adds lock-on-exit.
        rule.waitUntil(10_000) { calls("nativeSendPrineRenExt").size >= 2 }
        assertEquals(
            listOf("""{"enabled":true,"lockOnExit":false}""", """{"enabled":true,"lockOnExit":true}"""),
            calls("nativeSendPrineRenExt").map { it.substringAfter("privacy_toggle, ").removeSuffix("]") },
        )
    }

    @Test
    fun clipboardIsSharedBothWays() {
        openWorkspace()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // Copying on the phone reaches the host through the clipboard listener.
        rule.runOnIdle { clipboard.setPrimaryClip(ClipData.newPlainText("t", "from phone")) }
        rule.waitUntil(10_000) { calls("nativeSendClipboardText").isNotEmpty() }
        // Argument 2 carries the copied text.
        assertEquals("from phone", args("nativeSendClipboardText", 2).single())
        // The same text again is skipped; the panel's Paste pushes it by hand.
        rule.runOnIdle { clipboard.setPrimaryClip(ClipData.newPlainText("t", "from phone")) }
        rule.onNodeWithContentDescription("Type").performClick()
        rule.onNodeWithContentDescription("Paste").performScrollTo().performClick()
        rule.waitUntil(10_000) { calls("nativeSendClipboardText").size == 2 }
        rule.onNodeWithText("Clipboard sent to the computer").assertExists()
        // A copy on the desktop lands in the phone's clipboard.
        DesktopHost.copy("from desktop")
        rule.waitUntil(10_000) {
            // Idling the main looper on each poll lets the host's copy be posted to the clipboard.
            shadowOf(Looper.getMainLooper()).idle()
            clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "from desktop"
        }
    }

    @Test
    fun pickedFileIsSentToTheActiveWindow() {
        openWorkspace()
        openSheet("More controls", "Send file")
        val file = File(rule.activity.cacheDir, "note.txt").apply { writeText("hello") }
        // Robolectric records the picker intent instead of opening it, and the result is delivered
        // by hand with the file's URI.
        val picked = shadowOf(rule.activity).nextStartedActivityForResult
        rule.runOnIdle { shadowOf(rule.activity).receiveResult(picked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        rule.waitUntil(5_000) { calls("nativeSendFileBlob").isNotEmpty() }
        // Argument 6 is a path to a file with the same length as the picked one.
        assertEquals(file.length(), File(args("nativeSendFileBlob", 6).single()).length())
    }
}
