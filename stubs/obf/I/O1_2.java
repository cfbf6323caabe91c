/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's TextFieldColors (the class R8 named between SurfaceKt and TextKt that the pairing sheet hands on). */
package I;

public final class O1_2 {
}
