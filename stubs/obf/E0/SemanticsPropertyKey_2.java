/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.compose.ui.semantics.SemanticsPropertyKey, which the code reaches without naming it. */
package E0;

public final class SemanticsPropertyKey_2 {
    public void a(androidx.compose.ui.semantics.SemanticsPropertyReceiver receiver, Object value) {}
}
