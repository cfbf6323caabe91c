/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's Indication. */
package o;

public interface P_2 extends androidx.compose.foundation.Indication {
}
