/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.RelativeHorizontalTo. */
package l0;

public final class t_2 {
    public t_2(float dx) {}
}
