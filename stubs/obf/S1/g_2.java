/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function4, whose invoke R8 renamed b. */
package S1;

public interface g_2<P1, P2, P3, P4, R> {
    R b(P1 p1, P2 p2, P3 p3, P4 p4);
}
