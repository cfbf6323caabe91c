/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.CoroutineDispatcher. */
package d2;

public abstract class q_2 extends kotlinx.coroutines.CoroutineDispatcher {
}
