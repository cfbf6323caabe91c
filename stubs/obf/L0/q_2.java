/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.text.font.FontFamily.Companion: b Serif, c Monospace. */
package L0;

public final class q_2 {
    public static m_2 b, c;
}
