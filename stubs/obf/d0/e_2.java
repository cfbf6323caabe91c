/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusInvalidationManager; its fields are private there. */
package d0;

public final class e_2 {
    public kotlin.jvm.functions.Function0 b;
    public MutableScatterSet_2 c, d, e, f;
}
