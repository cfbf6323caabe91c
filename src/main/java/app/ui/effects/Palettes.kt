/*
 * Holds two shared Palette instances, in the order of the Palette constructor's parameters.
 */
package app.ui.effects

import androidx.compose.ui.graphics.Color

object Palettes {
    /**
     * Argument n lands in Palette field n, from plateTop through sleeve. Some constants repeat, so
     * readoutDim and tertiary share one value, and stripDim and ledOff share another.
     */
    @JvmField
    val lightPalette = Palette(
        Color(4294375675L),
        Color(4293784054L),
        Color(4294244089L),
        Color(4292666092L),
        Color(4294967295L),
        Color(4279310375L),
        Color(4280232247L),
        Color(4281549141L),
        Color(4294507260L),
        Color(4287931320L),
        Color(4279179050L),
        Color(4282865001L),
        Color(4284773515L),
        Color(4287931320L),
        Color(4281549141L),
        Color(4293870660L),
        Color(4293060848L),
        Color(4291548641L)
    )

    /**
     * Same field order as lightPalette. The readout constant is identical in both palettes.
     */
    @JvmField
    val darkPalette = Palette(
        Color(4279309856L),
        Color(4278782993L),
        Color(4279046423L),
        Color(4280560699L),
        Color(4279968304L),
        Color(4278914839L),
        Color(4279638822L),
        Color(4280626751L),
        Color(4294507260L),
        Color(4287338413L),
        Color(4294047225L),
        Color(4287931320L),
        Color(4286285723L),
        Color(4283785589L),
        Color(4280494906L),
        Color(4294472049L),
        Color(4280165684L),
        Color(4281549141L)
    )

    val light get() = lightPalette
    val dark get() = darkPalette
}

val lightPalette get() = Palettes.lightPalette
val darkPalette get() = Palettes.darkPalette
