/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.ComposedModifierKt. */
package Y;

public final class a_2 {
    public static q_2 d(androidx.compose.runtime.Composer composer, androidx.compose.ui.Modifier modifier) { return null; }
}
