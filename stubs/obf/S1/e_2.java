/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.jvm.functions.Function2. */
package S1;

public interface e_2 extends kotlin.jvm.functions.Function2 {
}
