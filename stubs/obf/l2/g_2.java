/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.sync.SemaphoreAndMutexImpl. */
package l2;

public abstract class g_2 {
    public abstract void b();
}
