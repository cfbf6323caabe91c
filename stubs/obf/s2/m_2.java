/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.json.internal.JsonNamesMapKt. */
package s2;

public final class m_2 {
    public static kotlinx.serialization.json.JsonNamingStrategy k(kotlinx.serialization.descriptors.SerialDescriptor descriptor, r2.c_2 json) { return null; }
}
