/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.compose.ui.graphics.Canvas, which the code reaches without naming it. */
package f0;

public interface Canvas_2 {
    void d();
    void a();
}
