/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function4, whose invoke R8 renamed b. */
package S1;

public interface g_2 {
    Object b(Object p1, Object p2, Object p3, Object p4);
}
