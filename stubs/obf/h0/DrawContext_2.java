/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; invented for androidx.compose.ui.graphics.drawscope.DrawContext, which the code reaches without naming it. */
package h0;

public abstract class DrawContext_2 {
    public androidx.compose.ui.graphics.drawscope.DrawTransform a;
    public abstract long l();
    public abstract f0.Canvas_2 f();
    public abstract void w(long size);
}
