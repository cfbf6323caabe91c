/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; G0.q_2 without its suffix (OpenUUViewModel.15.kt). */
package G0;

public final class q {
    public static long d(float x, float y) { return 0; }
}
