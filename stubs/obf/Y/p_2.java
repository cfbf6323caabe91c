/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.Modifier.Node; its fields are private there and are read through its getters. */
package Y;

public abstract class p_2 extends androidx.compose.ui.Modifier.Node {
    public p_2 d;
    public int f;
    public int g;
    public p_2 i_3;
    public boolean p;
}
