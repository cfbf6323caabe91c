/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field a stands for Composer.Empty. */
package M;

public final class l_2 {
    public static Object a;
}
