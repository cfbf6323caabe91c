/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.internal.Lambda. */
package kotlin.jvm.internal;

public abstract class l_2 extends Lambda {
    public l_2(int arity) { super(arity); }
}
