/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; its field b stands for kotlinx.serialization.json.JsonPrimitiveSerializer's descriptor. */
package serialization;

public final class B_2 {
    public static kotlinx.serialization.descriptors.SerialDescriptor b;
}
