/*
 * Makes a single h0.d_2.I call, using palette.engraveDark adjusted by radius together with the
 * given color.
 */
package app.ui.effects

class BackdropDrawer(val palette: Palette, val radius: Float, val color: Long) : (h0.d_2) -> Unit {
    override fun invoke(drawScope: h0.d_2) {
        h0.d_2.I(drawScope, f0.u_2.b(radius, palette.engraveDark), 0L, color, 0f, 122)
    }
}
