/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.semantics.SemanticsProperties; A is its Selected key. */
package E0;

public final class r {
    public static SemanticsPropertyKey_2 A;
}
