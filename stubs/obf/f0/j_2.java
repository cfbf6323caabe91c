/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.Path. */
package f0;

public interface j_2 extends androidx.compose.ui.graphics.Path {
}
