/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.android.HandlerContext. */
package e2;

public abstract class e_2 extends kotlinx.coroutines.CoroutineDispatcher {
    public android.os.Handler f;
}
