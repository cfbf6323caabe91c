/*
 * Paints the spinner in layers, with later calls over earlier ones. First come the brush fill and
 * an outline one density-scaled unit wide at size. Then come three rotated copies of the sleeve
 * and ridge arrows, each with a small dot. A knob at 0.22 × size with its own outline goes on top.
 */
package app.ui.effects

class SpinnerDrawer(
    val brush: f0.M_2,
    val size: Float,
    val palette: Palette,
    val outerBrush: f0.j_2,
    val innerBrush: f0.j_2,
    val baseColor: Long,
) : (h0.d_2) -> Unit {
    override fun invoke(drawScope: h0.d_2) {
        h0.d_2.V(drawScope, brush, size, 0L, 0f, 124)
        h0.d_2.K(drawScope, palette.engraveDark, size, 0L, 0f, h0.h_2(drawScope.U(1f), 0f, 0, 0, 30), 108)

        val sleeve = palette.sleeve
        val ridge = palette.strip
        // Steps of 120 degrees give angles 0, 120 and 240, spacing the three arrow sets evenly
        // about the pivot.
        repeat(3) { i ->
            val angle = i * 120f
            val pivot = drawScope.D()
            // Rotate the canvas about the pivot, then restore canvas and size afterwards
            val context = drawScope.j0()
            val previousSize = context.l()
            context.f().d()
            try {
                (context.a as A.j0_2).C(angle, pivot)
                h0.d_2.m0(drawScope, outerBrush, sleeve, 0f, null, 60)
                h0.d_2.m0(drawScope, innerBrush, ridge, 0f, null, 60)
                // The dot has radius 0.026 × size and is offset from baseColor by 0.31 × size
                // along the second axis.
                h0.d_2.K(
                    drawScope,
                    palette.engraveDark,
                    size * 0.026f,
                    e0.c_2.j(baseColor, G0.q_2.d(0f, size * 0.31f)),
                    0f,
                    null,
                    120,
                )
            } catch (t: Throwable) {
                // If drawing throws, the saved size is restored through A.c0_2.s before
                // rethrowing, so neither path leaves the rotation in place.
                A.c0_2.s(context, previousSize)
                throw t
            }
            context.f().a()
            context.w(previousSize)
        }

        h0.d_2.K(drawScope, palette.knobLow, size * 0.22f, 0L, 0f, null, 124)
        h0.d_2.K(drawScope, palette.engraveDark, size * 0.22f, 0L, 0f, h0.h_2(drawScope.U(1f), 0f, 0, 0, 30), 108)
    }
}
