/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.unit.IntSize (boxed). */
package S0;

public final class j_2 {
    public long a;
    public j_2(long packedValue) {}
}
