/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.jvm.internal.ContinuationImpl (declared apart from it, as L1.i_2 is). */
package L1;

public abstract class c_2 implements J1.d_2<Object> {
    public c_2(J1.d_2<?> completion) {}
    protected abstract Object invokeSuspend(Object result);
}
