/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.semantics.SemanticsPropertyReceiver (a SemanticsConfiguration where the code holds one). */
package E0;

public interface i_2 extends androidx.compose.ui.semantics.SemanticsPropertyReceiver {
    void c(Object key, Object value);
}
