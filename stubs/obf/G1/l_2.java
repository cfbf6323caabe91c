/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.collections.CollectionsKt. */
package G1;

public final class l_2 {
    public static Object I0(java.util.List list) { return null; }
}
