/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.draw.CacheDrawScope. */
package c0;

public final class c_2 {
    public BuildDrawCacheParams_2 d;
    public float a() { return 0; }
    public androidx.compose.ui.draw.DrawResult b(kotlin.jvm.functions.Function1 block) { return null; }
}
