/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.Composer. */
package M;

public interface m_2 extends androidx.compose.runtime.Composer {
}
