/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's ColumnScope; a() is weight(1f) on the Modifier, specialised by R8. */
package t;

public interface x_2 extends androidx.compose.foundation.layout.ColumnScope {
    static Y.q_2 a() { return null; }
}
