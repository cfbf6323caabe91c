/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.MoveTo. */
package l0;

public final class n_2 {
    public n_2(float x, float y) {}
}
