/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.CurveTo. */
package l0;

public final class k_2 {
    public k_2(float x1, float y1, float x2, float y2, float x3, float y3) {}
}
