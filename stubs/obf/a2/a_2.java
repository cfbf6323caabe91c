/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.text.Charsets. */
package a2;

public final class a_2 {
    public static java.nio.charset.Charset a;
}
