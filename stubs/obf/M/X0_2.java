/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathBuilder (the int is the id of an R8-merged class). */
package M;

public final class X0_2 {
    public java.util.List d;
    public X0_2(int id) {}
    public X0_2 i(float x, float y) { return this; }
    public X0_2 g(float x, float y) { return this; }
    public X0_2 h(float dx, float dy) { return this; }
    public X0_2 e(float x) { return this; }
    public X0_2 f(float dx) { return this; }
    public X0_2 l(float y) { return this; }
    public X0_2 m(float dy) { return this; }
    public X0_2 c(float x1, float y1, float x2, float y2, float x3, float y3) { return this; }
    public X0_2 d(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) { return this; }
    public X0_2 j(float x1, float y1, float x2, float y2) { return this; }
    public X0_2 k(float dx1, float dy1, float dx2, float dy2) { return this; }
    public X0_2 b() { return this; }
}
