/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.drawscope.Stroke. */
package h0;

public final class h_2 {
    public h_2(float width, float miter, int cap, int join, int defaults) {}
}
