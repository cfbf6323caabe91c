/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.activity.SystemBarStyle (its private four-argument constructor). */
package c;

public final class E_2 {
    public E_2(int lightScrim, int darkScrim, int nightMode, kotlin.jvm.functions.Function1 detectDarkMode) {}
}
