/*
 * Holds two shared Palette instances. Each is built from eighteen long constants passed through
 * N_2.d, in the order of the Palette constructor's parameters.
 */
package app.ui.effects;

import f0.N_2;

public abstract class Palettes {
    /**
     * Argument n lands in Palette field n, from plateTop through sleeve. Some constants repeat, so
     * readoutDim and tertiary share one value, and stripDim and ledOff share another.
     */
    public static final Palette lightPalette = new Palette(
        N_2.d(4294375675L),
        N_2.d(4293784054L),
        N_2.d(4294244089L),
        N_2.d(4292666092L),
        N_2.d(4294967295L),
        N_2.d(4279310375L),
        N_2.d(4280232247L),
        N_2.d(4281549141L),
        N_2.d(4294507260L),
        N_2.d(4287931320L),
        N_2.d(4279179050L),
        N_2.d(4282865001L),
        N_2.d(4284773515L),
        N_2.d(4287931320L),
        N_2.d(4281549141L),
        N_2.d(4293870660L),
        N_2.d(4293060848L),
        N_2.d(4291548641L)
    );

    /**
     * Same field order as lightPalette. The readout constant is identical in both palettes.
     */
    public static final Palette darkPalette = new Palette(
        N_2.d(4279309856L),
        N_2.d(4278782993L),
        N_2.d(4279046423L),
        N_2.d(4280560699L),
        N_2.d(4279968304L),
        N_2.d(4278914839L),
        N_2.d(4279638822L),
        N_2.d(4280626751L),
        N_2.d(4294507260L),
        N_2.d(4287338413L),
        N_2.d(4294047225L),
        N_2.d(4287931320L),
        N_2.d(4286285723L),
        N_2.d(4283785589L),
        N_2.d(4280494906L),
        N_2.d(4294472049L),
        N_2.d(4280165684L),
        N_2.d(4281549141L)
    );
}
