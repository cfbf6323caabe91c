/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.vector.PathNode.Close. */
package l0;

public final class j_2 {
    public static j_2 c;
}
