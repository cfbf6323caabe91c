/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.semantics.SemanticsOwner. */
package E0;

public final class p_2 {
    public androidx.compose.ui.semantics.SemanticsNode a() { return null; }
}
