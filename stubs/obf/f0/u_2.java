/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.Color (boxed; the statics give packed longs and take them or a Color, which the remap step unboxes). */
package f0;

public final class u_2 {
    public static long b;
    public u_2(androidx.compose.ui.graphics.Color value) {}
    public static long b(float alpha, long color) { return 0; }
    public static long b(float alpha, androidx.compose.ui.graphics.Color color) { return 0; }
}
