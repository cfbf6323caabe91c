/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.json.internal.StringOpsKt. */
package s2;

public final class w_2 {
    public static void a(String value, StringBuilder builder) {}
}
