/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.jvm.internal.SuspendLambda. Declared apart from it: its generic
 * supertypes clash in javac with the raw S1.e_2 that its Java subclasses implement, and Kotlin would ask
 * its subclasses for resumeWith. */
package L1;

public abstract class i_2 implements J1.d_2<Object> {
    public i_2(int arity, J1.d_2<?> completion) {}
    public J1.d_2<kotlin.Unit> create(Object value, J1.d_2<?> completion) { return null; }
    protected abstract Object invokeSuspend(Object result);
}
