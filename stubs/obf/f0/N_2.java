/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of several ui-graphics files (ColorKt, RectangleShapeKt, RectHelper_androidKt) that R8 merged into one class. */
package f0;

public final class N_2 {
    public static androidx.compose.ui.graphics.Shape a;
    public static long d(long color) { return 0; }
    public static long c(int color) { return 0; }
    public static android.graphics.Rect C(S0.i_2 rect) { return null; }
}
