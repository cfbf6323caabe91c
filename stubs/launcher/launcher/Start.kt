/*
 * The start: stands in for the phone's launcher. Under Robolectric (the host of an Android app here) it launches
 * app.prineren.remote.MainActivity, lets the main looper settle and prints what the screen shows (the texts and
 * clickable labels of the Compose semantics tree, clickable ones in [brackets]). Then it reads lines from standard
 * input, as a phone's screen and keyboard would give them, and prints the screen again after each:
 *   tap LABEL | type TEXT | back | open URI | shot FILE.png | quit
 */
package launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    // Lets 3 s of the phone's clock and 2 s of real time go by (coroutine delays run on real time), so timed
    // screens such as the launch intro move on.
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); Thread.sleep(200) }

    private fun roots(v: View): List<SemanticsNode> = when {
        v is ViewRootForTest -> listOf(v.semanticsOwner.rootSemanticsNode)
        v is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun label(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "«$it»" },
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).joinToString(" ").trim()

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun print(a: Activity) {
        settle()
        println("---- screen")
        roots(a.window.decorView).flatMap { all(it) }.forEach { n ->
            val text = label(n)
            if (text.isNotEmpty()) println(if (n.config.contains(SemanticsActions.OnClick)) "[$text]" else text)
        }
        println("----")
    }

    private fun nodes(a: Activity) = roots(a.window.decorView).flatMap { all(it) }

    private fun tap(a: Activity, what: String): Boolean {
        val hit = nodes(a).filter { label(it).contains(what, ignoreCase = true) }
            .sortedBy { label(it).length }
            .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) } }
            ?: return false
        hit.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
        return hit.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    private fun type(a: Activity, text: String): Boolean {
        val fields = nodes(a).filter { it.config.contains(SemanticsActions.SetText) }
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.firstOrNull() ?: return false
        val old = field.config.getOrNull(SemanticsProperties.EditableText)?.text ?: ""
        return field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(old + text)) ?: false
    }

    private fun shot(a: Activity, file: String) {
        val v = a.window.decorView
        val bitmap = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    @Test
    fun run() {
        val main = runCatching { Class.forName("app.prineren.remote.MainActivity") }.getOrNull()
        if (main == null) { println("MainActivity is not in the build yet (see left-out.txt)"); return }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(main as Class<ComponentActivity>).setup()
        val activity = controller.get()
        print(activity)
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            when (word) {
                "quit" -> break
                "tap" -> if (!tap(activity, rest)) println("no clickable \"$rest\" on screen")
                "type" -> if (!type(activity, rest)) println("no text field on screen")
                "back" -> activity.onBackPressedDispatcher.onBackPressed()
                "open" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
                "shot" -> { settle(); shot(activity, rest.ifEmpty { "screen.png" }) }
                "" -> {}
                else -> println("commands: tap LABEL | type TEXT | back | open URI | shot FILE.png | quit")
            }
            if (word != "shot") print(activity)
        }
        controller.pause().stop().destroy()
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
