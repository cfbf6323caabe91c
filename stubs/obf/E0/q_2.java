/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for the default merge policy of androidx.compose.ui.semantics.SemanticsPropertyKey, held in an R8-merged lambda class. */
package E0;

public final class q_2 {
    public static S1.e_2 q;
}
