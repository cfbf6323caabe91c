/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field a stands for kotlinx.coroutines.Dispatchers.Default. */
package d2;

public final class C_2 {
    public static kotlinx.coroutines.CoroutineDispatcher a;
}
