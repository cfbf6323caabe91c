/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.MutableLongState. */
package M;

public interface d0_2 extends androidx.compose.runtime.MutableLongState {
}
