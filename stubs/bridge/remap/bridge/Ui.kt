/*
 * Bridges of the remap step (stubs/remap/README.md), compiled into the app: what R8 made of a few Compose UI
 * calls that no single public library member does (mapping-ui.txt names the obfuscated call of each).
 */
@file:JvmName("Ui")

package remap.bridge

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.PathBuilder

/** M.X0_2(id): a PathBuilder, made through an R8-merged class whose id the builder doesn't need. */
fun pathBuilder(@Suppress("UNUSED_PARAMETER") id: Int): PathBuilder = PathBuilder()

/** W.c_2(1, block): what CacheDrawScope.onDrawBehind hands to onDrawWithContent. */
fun drawBehind(@Suppress("UNUSED_PARAMETER") id: Int, block: (DrawScope) -> Unit): (ContentDrawScope) -> Unit = {
    block(it)
    it.drawContent()
}

/** A.c0_2.s: the end of withTransform: the canvas restored and the saved size put back. */
fun restoreDrawContext(context: DrawContext, size: Long) {
    context.canvas.restore()
    context.size = Size(Float.fromBits((size ushr 32).toInt()), Float.fromBits(size.toInt()))
}

/** E0.q_2.q: SemanticsPropertyKey's default merge policy, the parent's value, else the child's. */
fun defaultMergePolicy(): (Any?, Any?) -> Any? = { parent, child -> parent ?: child }

/** A field that is private in the library class (FocusInvalidationManager's sets, FocusOwnerImpl's callbacks). */
fun privateField(receiver: Any, name: String): Any? {
    var type: Class<*>? = receiver.javaClass
    while (type != null) {
        val field = type.declaredFields.firstOrNull { it.name == name }
        if (field != null) return field.apply { isAccessible = true }.get(receiver)
        type = type.superclass
    }
    throw NoSuchFieldException(name)
}
