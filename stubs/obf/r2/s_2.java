/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for the annotation kotlinx.serialization.json.JsonNames. */
package r2;

public @interface s_2 {
    String[] names();
}
