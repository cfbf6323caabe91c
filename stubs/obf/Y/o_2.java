/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.Modifier.Element. */
package Y;

public interface o_2 extends androidx.compose.ui.Modifier.Element {
}
