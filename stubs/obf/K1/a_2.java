/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.coroutines.intrinsics.CoroutineSingletons. */
package K1;

public enum a_2 {
    COROUTINE_SUSPENDED
}
