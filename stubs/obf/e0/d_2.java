/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.geometry.Rect; its fields are read through the getters. */
package e0;

public final class d_2 {
    public float a, b, c, d;
}
