/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.Modifier.Companion, the empty modifier. */
package Y;

public final class n_2 {
    public static q_2 a;
}
