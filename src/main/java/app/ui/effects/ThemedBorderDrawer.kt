/*
 * Builds a RingDrawer whose background and ring colour follow the dark flag. An active ring gets
 * an accent colour and a stroke of 1.5 × cdScope.a() instead of 0.75 ×.
 */
package app.ui.effects

class ThemedBorderDrawer(val dark: Boolean, val active: Boolean) : (c0.c_2) -> Any {
    override fun invoke(cdScope: c0.c_2): Any {
        val palette = if (dark) darkPalette else lightPalette
        val outerBg = f0.N_2.d(if (dark) 4280231478L else 4294967295L)
        val ringColor = if (active) f0.N_2.d(if (dark) 4284524026L else 4280640491L) else palette.engraveDark.value.toLong()
        return cdScope.b(W.c_2(1, RingDrawer(outerBg, ringColor, cdScope.a() * if (active) 1.5f else 0.75f)))
    }
}
