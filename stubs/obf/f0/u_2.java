/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.Color (boxed); Kotlin callers pass and get Color, which the remap step unboxes and boxes. */
package f0;

public final class u_2 {
    public static long b;
    public u_2(androidx.compose.ui.graphics.Color value) {}
    public static androidx.compose.ui.graphics.Color b(float alpha, androidx.compose.ui.graphics.Color color) { return null; }
}
