/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.LineTo. */
package l0;

public final class m_2 {
    public m_2(float x, float y) {}
}
