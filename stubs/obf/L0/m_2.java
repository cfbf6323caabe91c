/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.text.font.GenericFontFamily. */
package L0;

public final class m_2 {
}
