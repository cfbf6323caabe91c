/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.collections.CollectionsKt. */
package G1;

public final class r {
    public static boolean E0(java.util.List list, kotlin.jvm.functions.Function1 predicate) { return false; }
}
