/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusEventModifierNode. */
package d0;

public interface c_2 extends androidx.compose.ui.focus.FocusEventModifierNode {
    void P(androidx.compose.ui.focus.FocusState state);
}
