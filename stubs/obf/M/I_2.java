/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.DisposableEffectResult. */
package M;

public interface I_2 extends androidx.compose.runtime.DisposableEffectResult {
}
