/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.State. */
package M;

public interface Y0_2<T> extends androidx.compose.runtime.State<T> {
}
