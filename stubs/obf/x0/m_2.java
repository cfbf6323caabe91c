/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.node.DelegatingNode. */
package x0;

public abstract class m_2 extends Y.p_2 {
    public Y.p_2 r_2;
}
