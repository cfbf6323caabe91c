/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field c stands for kotlinx.serialization.descriptors.SerialKind.ENUM. */
package o2;

public final class g_2 {
    public static kotlinx.serialization.descriptors.SerialKind c;
}
