/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusTargetNode. */
package d0;

public abstract class s_2 extends Y.p_2 {
    public abstract r P0();
    public abstract void S0();
}
