/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.layout.OnRemeasuredModifierKt. */
package androidx.compose.ui.layout;

public final class a_2 {
    public static Y.q_2 e(androidx.compose.ui.Modifier modifier, kotlin.jvm.functions.Function1 onSizeChanged) { return null; }
}
