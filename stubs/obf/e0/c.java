/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.geometry.Offset, as e0.c_2. */
package e0;

public final class c {
    public c(long packedValue) {}
    public static float f(long offset) { return 0; }
    public static float g(long offset) { return 0; }
}
