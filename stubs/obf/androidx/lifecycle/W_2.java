/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.lifecycle.ViewModelProvider.Factory. */
package androidx.lifecycle;

public interface W_2 extends ViewModelProvider.Factory {
}
