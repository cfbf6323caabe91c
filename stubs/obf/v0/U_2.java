/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.layout.LayoutCoordinatesKt. */
package v0;

public final class U_2 {
    public static LayoutCoordinates_2 g(androidx.compose.ui.layout.LayoutCoordinates coordinates) { return null; }
}
