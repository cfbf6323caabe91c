/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's SelectionContainerKt (SelectionContainer without its defaults mask). */
package E;

public final class h0_2 {
    public static void c(androidx.compose.ui.Modifier modifier, kotlin.jvm.functions.Function2 content, androidx.compose.runtime.Composer composer, int changed) {}
}
