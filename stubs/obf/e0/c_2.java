/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.geometry.Offset (boxed; the statics take packed longs). */
package e0;

public final class c_2 {
    public long a;
    public c_2(long packedValue) {}
    public static float f(long offset) { return 0; }
    public static float g(long offset) { return 0; }
    public static long j(long offset, long other) { return 0; }
}
