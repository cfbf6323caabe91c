/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.text.font.FontWeight.Companion: g Medium, h SemiBold, i Bold. */
package L0;

public final class k_2 {
    public static androidx.compose.ui.text.font.FontWeight g, h, i;
}
