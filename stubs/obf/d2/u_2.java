/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.CoroutineScope. */
package d2;

public interface u_2 extends kotlinx.coroutines.CoroutineScope {
}
