/*
 * The start: stands in for the phone under Robolectric (its launcher, screen, keyboard, system pickers and their
 * document provider, camera, notification shade, clipboard, display and video decoder). It launches
 * app.prineren.remote.MainActivity, lets the phone's clock run and prints what the screen shows (the texts and
 * labels of the Compose semantics trees of every window, the activity's, its sheets', dialogs' and popups', topmost
 * last; clickable ones in [brackets]). Then it reads lines from standard input, as the phone's screen and keyboard
 * and the person at the desktop would give them, and prints the screen again after each; it ends when the app's last
 * activity finishes:
 *   tap LABEL | type TEXT | back | press X Y | hold X Y | drag X1 Y1 X2 Y2 | drag2 X1 Y1 X2 Y2 | pinch X Y FROM TO
 *   | pick [FILE] | camera [FILE] | notifications | notification N | clip [TEXT] | open URI | shot FILE.png
 *   | home | return | restart
 *   | desktop [copy TEXT | window BUNDLE | notify BUNDLE TITLE[ / SUBTITLE]: BODY | lock | unlock | alert PIN
 *   | hold | release] | quit
 */
package launcher

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Intent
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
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
    private var away = false
    private var picture: String? = null

    // Runs the phone's clock by ms, a frame (16 ms) at a time: the display is paused between frames, so an endless
    // animation gets one frame a step instead of keeping the looper busy for ever.
    private fun step(ms: Long) = repeat((ms / 16).toInt().coerceAtLeast(1)) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    // Lets 3 s of the phone's clock and 2 s of real time go by (the desktop host answers from its own thread), so
    // timed screens such as the launch intro move on; the activities the app starts open, and finished ones return.
    private fun settle() = repeat(10) {
        step(300)
        giveSurfaces()
        film()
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

    private fun print() {
        settle()
        if (top.isFinishing) return println("---- the app has closed: its last activity finished")
        if (away) return println("---- the phone's home screen: the app is in the background")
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
        // The phone: frames every 16 ms, an H.264 decoder, a back camera, the document provider of its pickers, and
        // the permissions the user allowed.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        Robolectric.setupContentProvider(Documents::class.java, DOCUMENTS)
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        launch(main)
        print()
        val input = System.`in`.bufferedReader()
        while (!top.isFinishing) {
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
                    else -> println("commands: tap LABEL | type TEXT | back | press X Y | hold X Y | drag X1 Y1 X2 Y2 | drag2 X1 Y1 X2 Y2 | " +
                        "pinch X Y FROM TO | pick [FILE] | camera [FILE] | notifications | notification N | clip [TEXT] | open URI | shot FILE.png | " +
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
