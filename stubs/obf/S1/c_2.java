/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function1. */
package S1;

public interface c_2 extends kotlin.jvm.functions.Function1 {
}
