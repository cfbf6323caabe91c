/*
 * Picks one of two background renderers from mode and the light or dark palette. Mode 0 builds a
 * two-colour gradient brush for a SwitchingLambda. Any other mode builds a radial brush and two
 * curved-arrow painters for SpinnerDrawer. Both are wrapped in W.c_2 and passed to cdScope.b.
 */
package app.ui.effects

import app.ui.screens.SwitchingLambda
import app.ui.shapes.SpinnerShapes

class StyledDrawer(val mode: Int, val dark: Boolean) : (c0.c_2) -> Any {
    override fun invoke(cdScope: c0.c_2): Any {
        return when (mode) {
            0 -> {
                val palette = if (dark) darkPalette else lightPalette
                // Vertical gradient from the plate's top colour to its middle colour
                val brush = B1.a_2.p(listOf(f0.u_2(palette.plateTop), f0.u_2(palette.plateMid)), 0f, 0f, 14)
                cdScope.b(W.c_2(1, SwitchingLambda(7, brush)))
            }

            else -> {
                val palette = if (dark) darkPalette else lightPalette
                // The radius is 0.49 of the value e0.f_2.c takes from cdScope.d.f(). For example,
                // 200 gives 98.
                val radius = e0.f_2.c(cdScope.d.f()) * 0.49f
                val center = G0.q_2.d(e0.f_2.d(cdScope.d.f()) / 2f, e0.f_2.b(cdScope.d.f()) / 2f)
                val brush = B1.a_2.n(
                    listOf(f0.u_2(palette.plateTop), f0.u_2(palette.plateBottom)),
                    center,
                    G0.q_2.n(radius, 1f),
                )
                // The two arrow painters share the centre but are scaled to 0.83 and 0.68 of
                // radius, so the outer one lies beyond the inner.
                val arrowOuter = SpinnerShapes.createCurvedArrowPainter(radius, 0.83f, center)
                val arrowInner = SpinnerShapes.createCurvedArrowPainter(radius, 0.68f, center)
                cdScope.b(
                    W.c_2(
                        1,
                        SpinnerDrawer(brush, radius, palette, arrowOuter, arrowInner, center),
                    ),
                )
            }
        }
    }
}
