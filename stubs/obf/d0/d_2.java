/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusEventModifierNodeKt. */
package d0;

public final class d_2 {
    public static androidx.compose.ui.focus.FocusState o(androidx.compose.ui.focus.FocusEventModifierNode node) { return null; }
    public static void A(s_2 node) {}
}
