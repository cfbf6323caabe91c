/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; RowScope.weight(Modifier, weight, fill = true) on the Modifier, specialised by R8. */
package t;

public final class W_2 {
    public static Y.q_2 a(float weight) { return null; }
}
