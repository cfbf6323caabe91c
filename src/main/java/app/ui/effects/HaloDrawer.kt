/*
 * Hands BackdropDrawer the palette, the stroke width and a point whose second coordinate is 0.75 ×
 * cdScope.a(), via cdScope.b.
 */
package app.ui.effects

class HaloDrawer(val strokeWidth: Float, val dark: Boolean) : (c0.c_2) -> Any {
    override fun invoke(cdScope: c0.c_2): Any {
        val palette = if (dark) darkPalette else lightPalette
        val radius = cdScope.a() * 0.75f
        val center = G0.q_2.e(e0.f_2.d(cdScope.d.f()), radius)
        return cdScope.b(W.c_2(1, BackdropDrawer(palette, strokeWidth, center)))
    }
}
