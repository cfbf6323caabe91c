/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field b stands for kotlinx.serialization.json.JsonLiteralSerializer's descriptor. */
package r2;

public final class r {
    public static kotlinx.serialization.descriptors.SerialDescriptor b;
}
