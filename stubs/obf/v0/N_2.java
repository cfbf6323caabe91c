/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.layout.Placeable. */
package v0;

public abstract class N_2 extends androidx.compose.ui.layout.Placeable {
}
