/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.internal.ComposableLambdaImpl (constructor arguments in R8's order). */
package U;

public final class a_2 implements S1.e_2, S1.f_2 {
    public a_2(int key, Object block, boolean tracked) {}
    public Object invoke(Object p1, Object p2) { return null; }
    public Object invoke(Object p1, Object p2, Object p3) { return null; }
}
