/*
 * Draws a vertical signal bar near the right edge of the draw area: a soft glow under a sharper
 * core. The bar's length and the core's opacity scale with a level read from a FloatState.
 * Implementing the function type lets an instance be passed wherever a DrawScope lambda is
 * accepted.
 */
package app.ui.screens

import androidx.compose.runtime.FloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors

class SignalIndicatorPainter(
    private val palette: PrineRenColors,
    private val alpha: Float,
    private val levelState: FloatState,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // Reading floatValue inside the draw call means level changes invalidate only the
            // drawing, not composition.
            val level = levelState.floatValue
            // Each end sits radius minus 2.5dp from center. Level 0 gives a 23dp radius and a 41dp
            // bar; level 1 gives 25.5dp and 46dp.
            val radius = (level * 2.5f + 23f).dp.toPx()
            val center = Offset(size.width - 5.5.dp.toPx(), size.height / 2)
            val start = center - Offset(0f, radius - 2.5.dp.toPx())
            val end = center + Offset(0f, radius - 2.5.dp.toPx())
            // Wide glow stroke under a brighter core stroke; both grow with the level
            drawLine(
                color = palette.glow.copy(alpha = 0.65f * alpha),
                start = start,
                end = end,
                strokeWidth = 7.dp.toPx(),
                cap = StrokeCap.Round,
            )
            // Core opacity is 0.55 at level 0 and 0.69 at level 1, multiplied by the constructor
            // alpha.
            drawLine(
                color = palette.ink.copy(alpha = (level * 0.14f + 0.55f) * alpha),
                start = start,
                end = end,
                strokeWidth = 5.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
    }
}
