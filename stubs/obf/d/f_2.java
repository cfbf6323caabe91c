/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.compose.ComponentActivityKt. */
package d;

public final class f_2 {
    public static void a(androidx.activity.ComponentActivity activity, kotlin.jvm.functions.Function2 content) {}
}
