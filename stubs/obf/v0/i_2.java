/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.layout.ContentScale.Companion; b is Fit. */
package v0;

public final class i_2 {
    public static androidx.compose.ui.layout.ContentScale b;
}
