/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusOwnerImpl; its fields are private there. */
package androidx.compose.ui.focus;

public final class b_2 {
    public d0.s_2 f;
    public kotlin.jvm.functions.Function0 c;
}
