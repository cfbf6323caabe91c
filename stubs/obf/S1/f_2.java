/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function3. */
package S1;

public interface f_2<P1,P2,P3,R> extends kotlin.jvm.functions.Function3<P1,P2,P3,R> {
}
