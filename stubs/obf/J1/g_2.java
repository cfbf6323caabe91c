/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.CoroutineContext.Element. */
package J1;

public interface g_2 extends kotlin.coroutines.CoroutineContext.Element, i_2 {
}
