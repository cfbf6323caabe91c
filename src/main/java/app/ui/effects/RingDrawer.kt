/*
 * Calls h0.d_2.K twice. The first call passes color and half the measured width. The second passes
 * accentColor and a stroke style, with the radius reduced by half the stroke width, so 50 becomes
 * 48.5 for width 3.
 */
package app.ui.effects

class RingDrawer(val color: Long, val accentColor: Long, val strokeWidth: Float) : (h0.d_2) -> Unit {
    override fun invoke(drawScope: h0.d_2) {
        val radius = G0.q_2.n(e0.f_2.c(drawScope.f()) / 2f, 0f)
        h0.d_2.K(drawScope, color, radius, 0L, 0f, null, 124)
        h0.d_2.K(
            drawScope,
            accentColor,
            G0.q_2.n(radius - strokeWidth / 2f, 0f),
            0L,
            0f,
            h0.h_2(strokeWidth, 0f, 0, 0, 30),
            108,
        )
    }
}
