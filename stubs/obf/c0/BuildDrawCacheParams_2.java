/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.compose.ui.draw.BuildDrawCacheParams, which the code reaches without naming it. */
package c0;

public interface BuildDrawCacheParams_2 {
    long f();
}
