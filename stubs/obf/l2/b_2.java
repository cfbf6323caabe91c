/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.sync.MutexImpl.CancellableContinuationWithOwner. */
package l2;

public abstract class b_2 {
    public Object e;
}
