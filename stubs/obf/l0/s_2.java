/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.RelativeCurveTo. */
package l0;

public final class s_2 {
    public s_2(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {}
}
