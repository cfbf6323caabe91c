/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.compose.ui.layout.LayoutCoordinates, which the code reaches without naming it. */
package v0;

public interface LayoutCoordinates_2 extends androidx.compose.ui.layout.LayoutCoordinates {
    e0.d_2 d(androidx.compose.ui.layout.LayoutCoordinates other, boolean clipBounds);
}
