/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.drawscope.DrawScope; the statics are its $default draw calls, less the parameters R8 dropped (a colour may be passed as a Color, which the remap step unboxes). */
package h0;

import androidx.compose.ui.graphics.drawscope.DrawScope;

public interface d_2 extends DrawScope {
    static void K(DrawScope scope, long color, float radius, long center, float alpha, h_2 style, int defaults) {}
    static void K(DrawScope scope, androidx.compose.ui.graphics.Color color, float radius, long center, float alpha, h_2 style, int defaults) {}
    static void V(DrawScope scope, f0.M_2 brush, float radius, long center, float alpha, int defaults) {}
    static void m0(DrawScope scope, androidx.compose.ui.graphics.Path path, androidx.compose.ui.graphics.Color color, float alpha, h_2 style, int defaults) {}
    static void I(DrawScope scope, long color, long topLeft, long size, float alpha, int defaults) {}
    float U(float dp);
    long f();
    long D();
    DrawContext_2 j0();
}
