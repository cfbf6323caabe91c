/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.Continuation. Declared apart from it, so that L1.i_2 and L1.c_2 can be
 * declared apart from the real SuspendLambda and ContinuationImpl (see L1/i_2.java). */
package J1;

public interface d_2<T> {
}
