/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.semantics.Role (boxed). */
package E0;

public final class f_2 {
}
