/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.text.input.PasswordVisualTransformation. */
package M0;

public final class u_2 implements androidx.compose.ui.text.input.VisualTransformation {
    public androidx.compose.ui.text.input.TransformedText filter(androidx.compose.ui.text.AnnotatedString text) { return null; }
}
