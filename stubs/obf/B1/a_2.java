/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.Brush.Companion (its gradients, less the tile mode R8 dropped). */
package B1;

public final class a_2 {
    public static f0.M_2 p(java.util.List colors, float startY, float endY, int defaults) { return null; }
    public static f0.M_2 n(java.util.List colors, long center, float radius) { return null; }
}
