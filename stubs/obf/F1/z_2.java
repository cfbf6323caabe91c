/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; the class stands for kotlin.Unit, its field a for kotlin.Unit.INSTANCE. */
package F1;

public final class z_2 {
    public static z_2 a;
}
