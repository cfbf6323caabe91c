/*
 * The start: stands in for the phone under Robolectric (its launcher, screen, keyboard, system pickers and their
 * document provider, camera, notification shade, clipboard, display and video decoder). It launches
 * app.prineren.remote.MainActivity, lets the phone's clock run and prints what the screen shows (the texts and
 * labels of the Compose semantics trees of every window, the activity's, its sheets', dialogs' and popups', topmost
 * last; clickable ones in [brackets], unlabeled ones by their place in pixels, states beside), with the messages that
 * came and went meanwhile and the permission the app asks for. Then it reads lines from standard input, as the
 * phone's screen, mouse and keyboard and the person at the desktop would give them, and prints the screen again after
 * each (pressN, holdN, dragN: N fingers, 40 px apart); it ends when the app's last activity finishes:
 *   tap LABEL | type TEXT | key NAME [N] | enter | clear | back | press[N] X Y | hold[N] X Y | drag[N] X1 Y1 X2 Y2
 *   | pinch X Y FROM TO | mouse move|click|right X Y | mouse wheel X Y NOTCHES | allow | deny
 *   | pick [FILE] | camera [FILE] | notifications | notification N | clip [TEXT] | open URI | shot FILE.png
 *   | home | return | restart
 *   | desktop [copy TEXT | window BUNDLE | notify BUNDLE TITLE[ / SUBTITLE]: BODY | lock | unlock | alert PIN
 *   | hold | release] | quit
 */
package launcher

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.OpenableColumns
import android.service.notification.StatusBarNotification
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.shadows.ShadowTextureView
import standin.DesktopHost
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Start.Texture::class])
class Start {
    // The phone's activity stack (the app's own activities it starts for a result), with the request of each.
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val requests = mutableListOf<ShadowActivity.IntentForResult>()
    private val top get() = stack.last().get()
    private val told = mutableMapOf<SurfaceHolder.Callback, SurfaceHolder>()
    private var seen = 0
    // What the last print showed, what was on screen since (messages that came and went), the toasts shown, the
    // mouse's place.
    private var shown = setOf<String>()
    private val glimpsed = mutableSetOf<String>()
    private var toasts = 0
    private var mouseAt = 0f to 0f
    private var away = false
    private var picture: String? = null

    // Runs the phone's clock by ms, a frame (16 ms) at a time: the display is paused between frames, so an endless
    // animation gets one frame a step instead of keeping the looper busy for ever.
    private fun step(ms: Long) = repeat((ms / 16).toInt().coerceAtLeast(1)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    // The same in real time too, for what counts time by the JVM's clock while a finger or the mouse acts (Compose's
    // timeouts in pointer input, the canvas's hover throttle).
    private fun frames(ms: Long) = repeat((ms / 16).toInt().coerceAtLeast(1)) { step(16); Thread.sleep(16) }

    // Lets 3 s of the phone's clock and 2 s of real time go by (the desktop host answers from its own thread), so
    // timed screens such as the launch intro move on; the activities the app starts open, and finished ones return.
    private fun settle() = repeat(10) {
        step(300)
        giveSurfaces()
        film()
        follow()
        Thread.sleep(200)
        glimpsed += nodes().map { label(it) }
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

    // The display gives each SurfaceView and TextureView on screen a surface, as the phone does once it is laid out.
    private fun giveSurfaces() = windows().flatMap { views(it) }.forEach { view ->
        if (view is TextureView && !view.isAvailable && view.width > 0) SurfaceTexture(0).let {
            view.setSurfaceTexture(it)
            view.surfaceTextureListener?.onSurfaceTextureAvailable(it, view.width, view.height)
        }
        if (view !is SurfaceView) return@forEach
        val fake = shadowOf(view).fakeSurfaceHolder
        val surface = Surface(SurfaceTexture(0))
        val holder = object : SurfaceHolder by fake {
            override fun getSurface() = surface
        }
        fake.callbacks.filter { it !in told }.forEach { told[it] = holder; it.surfaceCreated(holder) }
    }

    // The phone's back camera shows the user's picture: the camera a scanner on screen has open and previewing gets
    // preview frames (NV21, its preview size) of the picture fitted into the middle half of the view, on white.
    private fun film() {
        val preview = picture?.let { windows().flatMap { views(it) }.filterIsInstance<CameraPreview>().firstOrNull() } ?: return
        val manager = CameraInstance::class.java.getDeclaredMethod("getCameraManager").apply { isAccessible = true }.invoke(preview.cameraInstance ?: return)
        val camera = CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(manager) as Camera? ?: return
        if (!shadowOf(camera).isPreviewing) return
        val (w, h) = camera.parameters.previewSize.let { it.width to it.height }
        val shown = BitmapFactory.decodeFile(picture) ?: return println("no picture $picture")
        val scale = minOf(w, h) / 2f / maxOf(shown.width, shown.height)
        val (sw, sh) = shown.width * scale / 2 to shown.height * scale / 2
        val view = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(view).drawBitmap(shown, null, RectF(w / 2 - sw, h / 2 - sh, w / 2 + sw, h / 2 + sh), null)
        val pixels = IntArray(w * h).also { view.getPixels(it, 0, w, 0, 0, w, h) }
        shadowOf(camera).invokePreviewCallback(ByteArray(w * h * 3 / 2) { i ->
            if (i < w * h) ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000).toByte() else 128.toByte()
        })
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    // The root views of the top activity's windows (WindowManagerGlobal holds every window's), topmost last; none
    // while the app is in the background.
    private fun windows(): List<View> {
        if (away) return emptyList()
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

    // A node's state as the screen shows it: selected, a switch's or checkbox's on/off, disabled.
    private fun state(n: SemanticsNode) = listOfNotNull(
        "selected".takeIf { n.config.getOrNull(SemanticsProperties.Selected) == true },
        n.config.getOrNull(SemanticsProperties.ToggleableState)?.name?.lowercase(),
        "disabled".takeIf { n.config.contains(SemanticsProperties.Disabled) },
    ).joinToString(", ").let { if (it.isEmpty()) "" else " ($it)" }

    private fun print() {
        settle()
        if (top.isFinishing) return println("---- the app has closed: its last activity finished")
        if (away) return println("---- the phone's home screen: the app is in the background")
        val screen = windows().first()
        val now = nodes().map { label(it) }.toSet()
        (glimpsed - now - shown).filter { it.isNotEmpty() }.forEach { println("shown meanwhile: $it") }
        if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        shown = now.also { glimpsed.clear(); toasts = ShadowToast.shownToastCount() }
        println("---- screen ${screen.width}x${screen.height}")
        windows().forEach { w ->
            val at = IntArray(2).also { w.getLocationOnScreen(it) }
            nodes(w).forEach { n ->
                val text = label(n)
                val clickable = n.config.contains(SemanticsActions.OnClick)
                val place = "(${n.config.getOrNull(SemanticsProperties.Role) ?: "icon"}) " + n.boundsInWindow.let { b ->
                    if (b.isEmpty) "off screen" else "at ${at[0] + b.center.x.toInt()},${at[1] + b.center.y.toInt()}"
                }
                if (text.isNotEmpty() || clickable) println((if (clickable) "[${text.ifEmpty { place }}]" else text) + state(n))
            }
        }
        permission()?.let { println("the app asks for ${it.joinToString()}: allow | deny") }
        println("----")
    }

    // A tap goes to the topmost window holding the label; a window above that takes every touch (a dialog, a sheet,
    // a menu) keeps it from the ones beneath, and a disabled control takes none.
    private fun tap(what: String): Boolean {
        val hits = windows().map { w ->
            w to nodes(w).filter { label(it).contains(what, ignoreCase = true) }.sortedBy { label(it).length }
                .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) } }
        }
        val i = hits.indexOfLast { it.second != null }.takeIf { it >= 0 } ?: return false
        val modal = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        if (hits.drop(i + 1).any { ((it.first.layoutParams as WindowManager.LayoutParams).flags and modal) == 0 }) return true.also { println("\"$what\" is beneath a window above it") }
        val hit = hits[i].second!!
        if (hit.config.contains(SemanticsProperties.Disabled)) return true.also { println("\"$what\" is disabled: the tap does nothing") }
        hit.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        return hit.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    // The keyboard's input connection to the topmost window's focused text editor (an Android EditText's, or a Compose
    // field's through its view); with none focused, its first one is focused, as a tap on it does.
    private fun keyboard(): Pair<InputConnection, EditorInfo>? {
        for (window in windows().asReversed()) {
            val info = EditorInfo()
            if (!window.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(window.viewRootImpl).callWindowFocusChanged(true)
            window.findFocus()?.onCreateInputConnection(info)?.let { return it to info }
            val editor = views(window).filterIsInstance<EditText>().firstOrNull { it.isShown }
            val field = nodes(window).firstOrNull { it.config.contains(SemanticsActions.SetText) }
            if (editor == null && field == null) continue
            editor?.requestFocus() ?: field!!.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
            step(100)
            return window.findFocus()?.onCreateInputConnection(info)?.let { it to info }
        }
        return null
    }

    // A key of the keyboard (KeyEvent's KEYCODE_ name), pressed and let go.
    private fun key(ic: InputConnection, name: String) = KeyEvent::class.java.getField("KEYCODE_" + name.uppercase()).getInt(null).let {
        ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) and ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
    }

    // The keyboard's action key: the editor's action (Done, Go, Search…), or Enter where it has none.
    private fun enter(ic: InputConnection, info: EditorInfo): Boolean {
        val action = info.imeOptions and EditorInfo.IME_MASK_ACTION
        return if (action > EditorInfo.IME_ACTION_NONE && info.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0) ic.performEditorAction(action) else key(ic, "ENTER")
    }

    // Fingers on the topmost window, each from its point in `from` to its point in `to` (pixels), as the touch
    // screen gives them: down one after another, held for `hold` ms, moved in 10 frames, up in turn.
    private fun touch(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>, hold: Long) {
        val window = windows().last()
        val down = SystemClock.uptimeMillis()
        val origin = IntArray(2).also { window.getLocationOnScreen(it) }
        fun send(action: Int, count: Int, at: Float) {
            val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(count) { i ->
                MotionEvent.PointerCoords().apply {
                    x = from[i].first + (to[i].first - from[i].first) * at - origin[0]
                    y = from[i].second + (to[i].second - from[i].second) * at - origin[1]
                    pressure = 1f; size = 1f
                }
            }
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
            window.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 1, 0f)
        for (k in 2..from.size) send(MotionEvent.ACTION_POINTER_DOWN or ((k - 1) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), k, 0f)
        frames(hold)
        if (from != to) for (i in 1..10) { frames(16); send(MotionEvent.ACTION_MOVE, from.size, i / 10f) }
        for (k in from.size downTo 2) send(MotionEvent.ACTION_POINTER_UP or ((k - 1) shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), k, 1f)
        send(MotionEvent.ACTION_UP, 1, 1f)
    }

    // A mouse on the topmost window, as a phone with one plugged in gives it: hover moves to (x, y) in 10 frames; a
    // click there (the button down, held 50 ms, up); or wheel notches (one scroll event each, up for a positive count).
    private fun mouse(how: String, x: Float, y: Float, notches: Int = 0) {
        val window = windows().last()
        val origin = IntArray(2).also { window.getLocationOnScreen(it) }
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Pair<Float, Float>, buttons: Int = 0, button: Int = 0, scroll: Float = 0f) {
            val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_MOUSE })
            val coords = arrayOf(MotionEvent.PointerCoords().apply { this.x = at.first - origin[0]; this.y = at.second - origin[1]; setAxisValue(MotionEvent.AXIS_VSCROLL, scroll) })
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, props, coords, 0, buttons, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0)
            e.actionButton = button
            window.dispatchPointerEvent(e)
            e.recycle()
        }
        val from = mouseAt
        for (i in 1..10) { frames(16); send(MotionEvent.ACTION_HOVER_MOVE, from.first + (x - from.first) * i / 10 to from.second + (y - from.second) * i / 10) }
        mouseAt = x to y
        val button = if (how == "right") MotionEvent.BUTTON_SECONDARY else MotionEvent.BUTTON_PRIMARY
        if (how == "click" || how == "right") {
            send(MotionEvent.ACTION_DOWN, mouseAt, button)
            send(MotionEvent.ACTION_BUTTON_PRESS, mouseAt, button, button)
            frames(50)
            send(MotionEvent.ACTION_BUTTON_RELEASE, mouseAt, 0, button)
            send(MotionEvent.ACTION_UP, mouseAt)
        }
        repeat(Math.abs(notches)) { frames(16); send(MotionEvent.ACTION_SCROLL, mouseAt, scroll = Math.signum(notches.toFloat())) }
    }

    // The permissions the top activity asks for, while the system's dialog is open (its request is the next activity).
    private fun permission() = shadowOf(top).peekNextStartedActivityForResult()?.intent
        ?.takeIf { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)

    // The user's answer in the system's permission dialog, returned to the activity that asked as the dialog does.
    private fun answer(allow: Boolean): Boolean {
        val names = permission() ?: return false
        val app = shadowOf(top.application)
        if (allow) app.grantPermissions(*names) else app.denyPermissions(*names)
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(top).receiveResult(shadowOf(top).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        return true
    }

    // Back on the app's first activity with nothing left to close sends the app to the background (Android 12 on).
    private fun back() {
        val dispatcher = (top as ComponentActivity).onBackPressedDispatcher
        if (windows().size == 1) return if (stack.size == 1 && !dispatcher.hasEnabledCallbacks()) home() else dispatcher.onBackPressed()
        val window = windows().last()
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    // Answers the system picker the top activity has open as the phone's document picker does: the user's file as a
    // content address of the phone's document provider (to read, an existing file; to create, any), or cancelled.
    private fun pick(file: String) {
        val picker = shadowOf(top).peekNextStartedActivityForResult() ?: return println("no picker open")
        val chosen = File(file).absoluteFile
        if (file.isNotEmpty() && !chosen.isFile && picker.intent.action != Intent.ACTION_CREATE_DOCUMENT) return println("no file $chosen")
        shadowOf(top).nextStartedActivityForResult
        val answer = if (file.isEmpty()) null else Intent().setData(Uri.parse("content://$DOCUMENTS${Uri.encode(chosen.path, "/")}"))
        shadowOf(top).receiveResult(picker.intent, if (answer == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer)
    }

    private val shade get() = top.getSystemService(NotificationManager::class.java)!!

    private fun notifications() = shadowOf(shade).activeNotifications.toList()

    // A tap on a notification: the app comes to the front and the intent reaches the activity it names (the app's main
    // one, brought to the top); an auto-cancel notification leaves the shade.
    private fun openNotification(n: StatusBarNotification) {
        front()
        while (stack.size > 1) stack.removeAt(stack.size - 1).pause().stop().destroy()
        stack[0].newIntent(shadowOf(n.notification.contentIntent).savedIntent)
        if (n.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) shade.cancel(n.tag, n.id)
    }

    // The phone's home button sends the app to the background (its top activity pauses and stops, and its windows'
    // SurfaceViews lose their surfaces); the launcher or the recent apps bring it back (it restarts and resumes).
    private fun home() {
        if (!away) stack.last().pause().stop()
        told.forEach { (callback, holder) -> callback.surfaceDestroyed(holder) }
        told.clear()
        away = true
    }

    private fun front() {
        if (away) stack.last().restart().resume()
        away = false
    }

    // The app's activities close, topmost first, after leaving the screen (destroyed, so the view model is cleared as
    // with a new process; the app's files and preferences stay); restart launches MainActivity again on the same data.
    private fun close() {
        home()
        stack.asReversed().forEachIndexed { i, it -> (if (i == 0) it else it.pause().stop()).destroy() }
        stack.clear()
        requests.clear()
        away = false
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(main: Class<*>) {
        stack += Robolectric.buildActivity(main as Class<ComponentActivity>).setup()
    }

    private fun desktop(rest: String) {
        val word = rest.substringBefore(' ')
        val arg = rest.substringAfter(' ', "")
        when (word) {
            "" -> DesktopHost.received.toList().let { calls -> calls.drop(seen).forEach { println("host got: $it") }; seen = calls.size }
            "copy" -> DesktopHost.copy(arg)
            "window" -> DesktopHost.openWindow(arg)
            "notify" -> arg.substringAfter(' ').substringBefore(": ").let { title ->
                DesktopHost.notification(arg.substringBefore(' '), title.substringBefore(" / "), title.substringAfter(" / ", ""), arg.substringAfter(": ", ""))
            }
            "lock", "unlock" -> DesktopHost.lock(word == "lock")
            "alert" -> if (!DesktopHost.alert(arg)) println("no alert left for pin \"$arg\"")
            "hold", "release" -> DesktopHost.hold(word == "hold")
            else -> println("desktop commands: desktop | copy TEXT | window BUNDLE | notify BUNDLE TITLE[ / SUBTITLE]: BODY | lock | unlock | alert PIN | hold | release")
        }
    }

    private fun point(s: List<String>, i: Int) = s[i].toFloat() to s[i + 1].toFloat()

    @Test
    fun run() {
        val main = runCatching { Class.forName("app.prineren.remote.MainActivity") }.getOrNull()
        if (main == null) { println("MainActivity is not in the build yet (see left-out.txt)"); return }
        // The phone: frames every 16 ms, an H.264 decoder, a back camera and the document provider of its pickers; it
        // grants a permission only when the user allows it.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        Robolectric.setupContentProvider(Documents::class.java, DOCUMENTS)
        launch(main)
        print()
        val input = System.`in`.bufferedReader()
        while (!top.isFinishing) {
            val typed = input.readLine() ?: break
            val line = typed.trim()
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            val n = rest.split(' ').filter { it.isNotEmpty() }
            val fingers = word.takeLastWhile { it.isDigit() }.toIntOrNull() ?: 1
            val clipboard = top.getSystemService(ClipboardManager::class.java)!!
            if (word == "quit") break
            runCatching {
                // The system's permission dialog covers the app until the user answers it.
                if (permission() != null && word !in listOf("allow", "deny", "desktop", "shot", "")) return@runCatching println("the permission dialog is open: allow | deny")
                when (word.trimEnd { it.isDigit() }) {
                    "tap" -> if (!tap(rest)) println("no clickable \"$rest\" on screen")
                    "type", "key", "enter", "clear" -> keyboard()?.let { (ic, info) ->
                        when (word) {
                            "type" -> ic.commitText(typed.trimStart().substringAfter(' ', ""), 1)
                            "key" -> repeat(n.getOrNull(1)?.toInt() ?: 1) { key(ic, n[0]) }
                            "enter" -> enter(ic, info)
                            else -> { ic.performContextMenuAction(android.R.id.selectAll); ic.commitText("", 1) }
                        }
                    } ?: println("no text field on screen")
                    "back" -> back()
                    "press", "hold", "drag" -> point(n, 0).let { (x, y) ->
                        val (tx, ty) = if (word.startsWith("drag")) point(n, 2) else x to y
                        touch(List(fingers) { x + 40 * it to y }, List(fingers) { tx + 40 * it to ty }, if (word.startsWith("hold")) 800 else 50)
                    }
                    "mouse" -> mouse(n[0], n[1].toFloat(), n[2].toFloat(), n.getOrNull(3)?.toInt() ?: 0)
                    "allow", "deny" -> if (!answer(word == "allow")) println("no permission asked")
                    "pinch" -> point(n, 0).let { (x, y) ->
                        val (a, b) = n[2].toFloat() / 2 to n[3].toFloat() / 2
                        touch(listOf(x - a to y, x + a to y), listOf(x - b to y, x + b to y), 50)
                    }
                    "pick" -> pick(rest)
                    "camera" -> picture = rest.ifEmpty { null }
                    "notifications" -> notifications().map { it.notification.extras }.ifEmpty { println("no notifications"); emptyList() }.forEachIndexed { i, it ->
                        println("notification ${i + 1}: ${it.getCharSequence(Notification.EXTRA_TITLE)} — ${it.getCharSequence(Notification.EXTRA_TEXT)}")
                    }
                    "notification" -> notifications().getOrNull((rest.toIntOrNull() ?: 1) - 1)?.let { openNotification(it) } ?: println("no notification $rest")
                    "clip" -> if (rest.isEmpty()) println("clipboard: ${clipboard.primaryClip?.getItemAt(0)?.text}")
                        else clipboard.setPrimaryClip(ClipData.newPlainText("copied", rest))
                    "desktop" -> desktop(rest)
                    "home" -> home()
                    "return" -> front()
                    "restart" -> { close(); launch(main) }
                    "open" -> stack[0].newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
                    "shot" -> { settle(); shot(rest.ifEmpty { "screen.png" }) }
                    "" -> {}
                    else -> println("commands: tap LABEL | type TEXT | key NAME [N] | enter | clear | back | press[N] X Y | hold[N] X Y | " +
                        "drag[N] X1 Y1 X2 Y2 | pinch X Y FROM TO | mouse move|click|right X Y | mouse wheel X Y NOTCHES | allow | deny | " +
                        "pick [FILE] | camera [FILE] | notifications | notification N | clip [TEXT] | open URI | shot FILE.png | " +
                        "home | return | restart | desktop … | quit")
                }
            }.onFailure { println("$word failed: $it") }
            if (word != "shot") print()
        }
        close()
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

    // The display composites a TextureView's picture (the video of a popover window) as it does a SurfaceView's: a
    // shot leaves it out, as it leaves out the main video, instead of asking Robolectric for a texture layer.
    @Implements(TextureView::class)
    class Texture : ShadowTextureView() {
        @Implementation(methodName = "getTextureLayer", minSdk = 31)
        override fun getTextureLayerRPlus(): Any? = null
    }

    companion object {
        const val DOCUMENTS = "com.android.externalstorage.documents"

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

// The phone's document provider behind its system pickers: a picked file is content://DOCUMENTS/PATH, with its name
// and size, read and written through a file descriptor.
class Documents : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { File(uri.path!!).let { addRow(arrayOf(it.name, it.length())) } }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.parseMode(mode))
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
