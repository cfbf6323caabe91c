/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field f stands for SystemBarStyle.auto's default detectDarkMode lambda. */
package c;

public final class D_2 {
    public static kotlin.jvm.functions.Function1<android.content.res.Resources, Boolean> f;
}
