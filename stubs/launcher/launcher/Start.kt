/*
 * The start: stands in for the phone under Robolectric (its launcher, screen, keyboard, system pickers, notification
 * shade, clipboard, display and video decoder). It launches app.prineren.remote.MainActivity, lets the phone's clock
 * run and prints what the screen shows (the texts and labels of the Compose semantics trees of every window, the
 * activity's, its sheets', dialogs' and popups', topmost last; clickable ones in [brackets]). Then it reads lines
 * from standard input, as the phone's screen and keyboard and the person at the desktop would give them, and prints
 * the screen again after each:
 *   tap LABEL | type TEXT | back | press X Y | hold X Y | drag X1 Y1 X2 Y2 | drag2 X1 Y1 X2 Y2 | pinch X Y FROM TO
 *   | pick FILE | notifications | notification N | clip [TEXT] | open URI | shot FILE.png
 *   | desktop [copy TEXT | window BUNDLE | notify BUNDLE TITLE: BODY | lock | unlock | alert PIN] | quit
 */
package launcher

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import standin.DesktopHost
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    // The phone's activity stack (the app's own activities it starts for a result), with the request of each.
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val requests = mutableListOf<ShadowActivity.IntentForResult>()
    private val top get() = stack.last().get()
    private val told = mutableSetOf<SurfaceHolder.Callback>()
    private var seen = 0

    // Runs the phone's clock by ms, a frame (16 ms) at a time: the display is paused between frames, so an endless
    // animation gets one frame a step instead of keeping the looper busy for ever.
    private fun step(ms: Long) = repeat((ms / 16).toInt().coerceAtLeast(1)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    // Lets 3 s of the phone's clock and 2 s of real time go by (the desktop host answers from its own thread), so
    // timed screens such as the launch intro move on; the activities the app starts open, and finished ones return.
    private fun settle() = repeat(10) {
        step(300)
        giveSurfaces()
        follow()
        Thread.sleep(200)
    }

    // The phone opens the app's own activity that the top one started for a result, and hands a finished one's result back.
    private fun follow() {
        val next = shadowOf(top).peekNextStartedActivityForResult()
        if (next != null && next.intent.component?.packageName == top.packageName) {
            requests += shadowOf(top).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            stack += Robolectric.buildActivity(Class.forName(next.intent.component!!.className) as Class<Activity>, next.intent).setup()
        }
        if (stack.size > 1 && top.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            shadowOf(top).receiveResult(requests.removeAt(requests.size - 1).intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
            done.pause().stop().destroy()
        }
    }

    // The display gives each SurfaceView on screen a surface, as the phone does once it is laid out.
    private fun giveSurfaces() = windows().flatMap { views(it) }.filterIsInstance<SurfaceView>().forEach { view ->
        val fake = shadowOf(view).fakeSurfaceHolder
        val holder = object : SurfaceHolder by fake {
            override fun getSurface() = Surface(SurfaceTexture(0))
        }
        fake.callbacks.filter { told.add(it) }.forEach { it.surfaceCreated(holder) }
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    // The root views of the top activity's windows (WindowManagerGlobal holds every window's), topmost last.
    private fun windows(): List<View> {
        val field = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val all = (field.get(WindowManagerGlobal.getInstance()) as List<View>).toList()
        return all.filter { w -> w.isShown && views(w).any { v -> generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } == top } }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(window: View): List<SemanticsNode> = views(window).filterIsInstance<ViewRootForTest>().flatMap {
        it.measureAndLayoutForTest()
        all(it.semanticsOwner.rootSemanticsNode)
    }

    private fun label(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "«$it»" },
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ").trim()

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun nodes() = windows().flatMap { nodes(it) }

    private fun print() {
        settle()
        val screen = windows().first()
        println("---- screen ${screen.width}x${screen.height}")
        nodes().forEach { n ->
            val text = label(n)
            if (text.isNotEmpty()) println(if (n.config.contains(SemanticsActions.OnClick)) "[$text]" else text)
        }
        println("----")
    }

    private fun tap(what: String): Boolean {
        val hit = nodes().asReversed().filter { label(it).contains(what, ignoreCase = true) }
            .sortedBy { label(it).length }
            .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) } }
            ?: return false
        hit.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        return hit.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    // Types into the topmost window's focused text editor, as the phone's keyboard does: an Android one through its
    // input connection, a Compose one through its text; else into its first one.
    private fun type(text: String): Boolean {
        for (window in windows().asReversed()) {
            val editors = views(window).filterIsInstance<EditText>().filter { it.isShown }
            val fields = nodes(window).filter { it.config.contains(SemanticsActions.SetText) }
            val focused = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
            val editor = editors.firstOrNull { it.isFocused } ?: if (focused == null) editors.firstOrNull() else null
            if (editor != null) return editor.onCreateInputConnection(EditorInfo())?.commitText(text, 1) ?: false
            val field = focused ?: fields.firstOrNull() ?: continue
            val old = field.config.getOrNull(SemanticsProperties.EditableText)?.text ?: ""
            return field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(old + text)) ?: false
        }
        return false
    }

    // Fingers on the topmost window, each from its point in `from` to its point in `to` (pixels), as the touch
    // screen gives them: down, held for `hold` ms, moved in 10 frames, up.
    private fun touch(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>, hold: Long) {
        val window = windows().last()
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, count: Int, at: Float) {
            val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(count) { i ->
                MotionEvent.PointerCoords().apply {
                    x = from[i].first + (to[i].first - from[i].first) * at; y = from[i].second + (to[i].second - from[i].second) * at
                    pressure = 1f; size = 1f
                }
            }
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
            window.dispatchTouchEvent(e)
            e.recycle()
        }
        val second = MotionEvent.ACTION_POINTER_INDEX_SHIFT.let { 1 shl it }
        send(MotionEvent.ACTION_DOWN, 1, 0f)
        if (from.size > 1) send(MotionEvent.ACTION_POINTER_DOWN or second, 2, 0f)
        step(hold)
        if (from != to) for (i in 1..10) { step(16); send(MotionEvent.ACTION_MOVE, from.size, i / 10f) }
        if (from.size > 1) send(MotionEvent.ACTION_POINTER_UP or second, 2, 1f)
        send(MotionEvent.ACTION_UP, 1, 1f)
    }

    private fun back() {
        if (windows().size == 1) return (top as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        val window = windows().last()
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    // Answers the system picker the top activity has open with the user's file.
    private fun pick(file: String): Boolean {
        val picker = shadowOf(top).nextStartedActivityForResult ?: return false
        shadowOf(top).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(file).absoluteFile)))
        return true
    }

    private fun notifications(): List<Notification> = shadowOf(top.getSystemService(NotificationManager::class.java)).allNotifications

    // A tap on a notification: its intent reaches the activity it names (the app's main one, brought to the top).
    private fun openNotification(n: Notification) {
        while (stack.size > 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
        stack[0].newIntent(shadowOf(n.contentIntent).savedIntent)
    }

    private fun desktop(rest: String) {
        val word = rest.substringBefore(' ')
        val arg = rest.substringAfter(' ', "")
        when (word) {
            "" -> DesktopHost.received.toList().let { calls -> calls.drop(seen).forEach { println("host got: $it") }; seen = calls.size }
            "copy" -> DesktopHost.copy(arg)
            "window" -> DesktopHost.openWindow(arg)
            "notify" -> DesktopHost.notification(arg.substringBefore(' '), arg.substringAfter(' ').substringBefore(": "), arg.substringAfter(": ", ""))
            "lock", "unlock" -> DesktopHost.lock(word == "lock")
            "alert" -> if (!DesktopHost.alert(arg)) println("no alert left for pin \"$arg\"")
            else -> println("desktop commands: desktop | copy TEXT | window BUNDLE | notify BUNDLE TITLE: BODY | lock | unlock | alert PIN")
        }
    }

    private fun point(s: List<String>, i: Int) = s[i].toFloat() to s[i + 1].toFloat()

    @Test
    fun run() {
        val main = runCatching { Class.forName("app.prineren.remote.MainActivity") }.getOrNull()
        if (main == null) { println("MainActivity is not in the build yet (see left-out.txt)"); return }
        // The phone: frames every 16 ms, an H.264 decoder, and the permissions the user allowed.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        @Suppress("UNCHECKED_CAST")
        stack += Robolectric.buildActivity(main as Class<ComponentActivity>).setup()
        print()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            val n = rest.split(' ').filter { it.isNotEmpty() }
            val clipboard = top.getSystemService(ClipboardManager::class.java)!!
            if (word == "quit") break
            runCatching {
                when (word) {
                    "tap" -> if (!tap(rest)) println("no clickable \"$rest\" on screen")
                    "type" -> if (!type(rest)) println("no text field on screen")
                    "back" -> back()
                    "press" -> touch(listOf(point(n, 0)), listOf(point(n, 0)), 50)
                    "hold" -> touch(listOf(point(n, 0)), listOf(point(n, 0)), 800)
                    "drag" -> touch(listOf(point(n, 0)), listOf(point(n, 2)), 50)
                    "drag2" -> point(n, 0).let { (x, y) ->
                        val (dx, dy) = point(n, 2).let { it.first - x to it.second - y }
                        touch(listOf(x to y, x + 80 to y), listOf(x + dx to y + dy, x + 80 + dx to y + dy), 50)
                    }
                    "pinch" -> point(n, 0).let { (x, y) ->
                        val (a, b) = n[2].toFloat() / 2 to n[3].toFloat() / 2
                        touch(listOf(x - a to y, x + a to y), listOf(x - b to y, x + b to y), 50)
                    }
                    "pick" -> if (!pick(rest)) println("no picker open")
                    "notifications" -> notifications().forEachIndexed { i, it ->
                        println("notification ${i + 1}: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} — ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
                    }
                    "notification" -> notifications().getOrNull((rest.toIntOrNull() ?: 1) - 1)?.let { openNotification(it) } ?: println("no notification $rest")
                    "clip" -> if (rest.isEmpty()) println("clipboard: ${clipboard.primaryClip?.getItemAt(0)?.text}")
                        else clipboard.setPrimaryClip(ClipData.newPlainText("copied", rest))
                    "desktop" -> desktop(rest)
                    "open" -> stack[0].newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
                    "shot" -> { settle(); shot(rest.ifEmpty { "screen.png" }) }
                    "" -> {}
                    else -> println("commands: tap LABEL | type TEXT | back | press X Y | hold X Y | drag X1 Y1 X2 Y2 | drag2 X1 Y1 X2 Y2 | " +
                        "pinch X Y FROM TO | pick FILE | notifications | notification N | clip [TEXT] | open URI | shot FILE.png | desktop … | quit")
                }
            }.onFailure { println("$word failed: $it") }
            if (word != "shot") print()
        }
        stack.asReversed().forEach { it.pause().stop().destroy() }
    }

    // The screen as the phone shows it: each window drawn over the ones below, topmost last.
    private fun shot(file: String) {
        val screen = windows().first()
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEach { w ->
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
