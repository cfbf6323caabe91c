/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.collections.MapsKt. */
package G1;

public final class y_2 {
    public static java.util.Map V(F1.i_2... pairs) { return null; }
}
