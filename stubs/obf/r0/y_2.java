/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt. */
package r0;

public final class y_2 {
    public static Y.q_2 a(androidx.compose.ui.Modifier modifier, Object key1, kotlin.jvm.functions.Function2 block) { return null; }
}
