/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.runtime.internal.ComposableLambdaKt. */
package U;

public final class f_2 {
    public static a_2 b(int key, Object block, androidx.compose.runtime.Composer composer) { return null; }
}
