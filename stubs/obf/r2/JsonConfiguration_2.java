/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.json.JsonConfiguration (the type of r2.c_2.a, a name the sources never spell). */
package r2;

public final class JsonConfiguration_2 {
    public boolean m;
}
