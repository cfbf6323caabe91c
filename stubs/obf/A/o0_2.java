/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's KeyboardOptions, built by its defaults constructor with the constant parameters dropped. */
package A;

public final class o0_2 {
    public o0_2(int keyboardType, int defaults) {}
}
