/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.input.pointer.PointerInputScope. */
package r0;

public interface v_2 extends androidx.compose.ui.input.pointer.PointerInputScope {
}
