/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function3. */
package S1;

public interface f_2 extends kotlin.jvm.functions.Function3 {
}
