/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.SolidColor. */
package f0;

public final class V_2 extends M_2 {
    public V_2(long color) {}
}
