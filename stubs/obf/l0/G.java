/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.graphics.PathFillType.Companion; a is NonZero. */
package l0;

public final class G {
    public static int a;
}
