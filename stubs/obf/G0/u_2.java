/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.unit.IntOffsetKt. */
package G0;

public final class u_2 {
    public static long d(int x, int y) { return 0; }
}
