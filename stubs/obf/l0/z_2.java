/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.RelativeVerticalTo. */
package l0;

public final class z_2 {
    public z_2(float dy) {}
}
