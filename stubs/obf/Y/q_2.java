/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.Modifier. */
package Y;

public interface q_2 extends androidx.compose.ui.Modifier {
    q_2 j(androidx.compose.ui.Modifier other);
}
