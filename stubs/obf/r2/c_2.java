/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.json.Json. */
package r2;

public abstract class c_2 implements kotlinx.serialization.StringFormat {
    public JsonConfiguration_2 a;
}
