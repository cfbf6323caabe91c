/*
 * The spinner's curved arrows (StyledDrawer, drawn by SpinnerDrawer three times a turn): an arc of
 * a band a fifth of a turn long at scale × radius about the centre, with a head at its end.
 */
package app.ui.shapes

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

object SpinnerShapes {
    @JvmStatic
    fun createCurvedArrowPainter(radius: Float, scale: Float, center: Long): f0.j_2 {
        val c = Offset(Float.fromBits((center ushr 32).toInt()), Float.fromBits(center.toInt()))
        val r = radius * scale
        val band = radius * 0.04f
        fun at(angle: Double, distance: Float) = Offset(c.x + distance * cos(angle).toFloat(), c.y + distance * sin(angle).toFloat())
        val end = Math.toRadians(-18.0)
        val tip = at(end + 0.25, r)
        val outer = at(end, r + 2 * band)
        val inner = at(end, r - 2 * band)
        return Path().apply {
            arcTo(Rect(c, r + band), -90f, 72f, true)
            lineTo(outer.x, outer.y)
            lineTo(tip.x, tip.y)
            lineTo(inner.x, inner.y)
            arcTo(Rect(c, r - band), -18f, -72f, false)
            close()
        } as Any as f0.j_2
    }
}
