/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.node.DelegatableNodeKt. */
package x0;

public final class f_2 {
    public static Y.p_2 f(O.d_2 stack) { return null; }
    public static void b(O.d_2 stack, androidx.compose.ui.Modifier.Node node) {}
}
