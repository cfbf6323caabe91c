/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.coroutines.internal.ContextScope. */
package i2;

public abstract class c_2 implements d2.u_2 {
}
