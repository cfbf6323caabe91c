/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.focus.FocusStateImpl. */
package d0;

public enum r implements androidx.compose.ui.focus.FocusState {
    Active, ActiveParent, Captured, Inactive;
    public boolean isFocused() { return false; }
    public boolean getHasFocus() { return false; }
    public boolean isCaptured() { return false; }
}
