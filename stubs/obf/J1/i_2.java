/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.CoroutineContext. */
package J1;

public interface i_2 extends kotlin.coroutines.CoroutineContext {
}
