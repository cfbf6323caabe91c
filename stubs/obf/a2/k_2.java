/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.text.StringsKt. */
package a2;

public final class k_2 {
    public static boolean A0(CharSequence text) { return false; }
    public static boolean p0(CharSequence text, CharSequence other, boolean ignoreCase) { return false; }
}
