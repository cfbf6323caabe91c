/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.VerticalTo. */
package l0;

public final class A_2 {
    public A_2(float y) {}
}
