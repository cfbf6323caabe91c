/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.Pair. */
package F1;

public final class i_2<A, B> implements java.io.Serializable {
    public A d;
    public B e;
    public i_2(A first, B second) {}
}
