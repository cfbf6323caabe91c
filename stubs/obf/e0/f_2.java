/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.geometry.Size (boxed; the statics take packed longs). */
package e0;

public final class f_2 {
    public long a;
    public static float d(long size) { return 0; }
    public static float b(long size) { return 0; }
    public static float c(long size) { return 0; }
    public static f_2 j(float width, float height) { return null; }
}
