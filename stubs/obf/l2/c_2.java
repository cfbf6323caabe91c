/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.sync.MutexImpl. */
package l2;

public abstract class c_2 extends g_2 implements kotlinx.coroutines.sync.Mutex {
    public abstract void e(Object owner);
}
