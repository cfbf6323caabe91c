/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field b stands for kotlinx.serialization.json.JsonObjectSerializer's descriptor. */
package r2;

public final class y_2 {
    public static kotlinx.serialization.descriptors.SerialDescriptor b;
}
