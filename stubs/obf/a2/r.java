/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.text.StringsKt. */
package a2;

public final class r {
    public static boolean e0(String a, String b) { return false; }
}
