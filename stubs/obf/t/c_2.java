/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; window-insets padding modifiers of foundation-layout (WindowInsetsPadding_androidKt). */
package t;

import androidx.compose.ui.Modifier;

public final class c_2 {
    public static Y.q_2 g(Modifier modifier) { return null; }
    public static Y.q_2 h(Modifier modifier) { return null; }
}
