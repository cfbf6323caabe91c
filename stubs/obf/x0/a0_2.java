/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.node.NodeCoordinator, a LayoutCoordinates. */
package x0;

public abstract class a0_2 implements androidx.compose.ui.layout.LayoutCoordinates {
}
