/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.text.style.TextAlign (boxed). */
package R0;

public final class i_2 {
    public i_2(int value) {}
}
