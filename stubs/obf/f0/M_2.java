/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.Brush. */
package f0;

public abstract class M_2 {
}
