/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for androidx.compose.ui.node.SemanticsModifierNode, whose methods R8 renamed (applySemantics is given a body only so that javac accepts the implementing classes). */
package x0;

public interface n0_2 extends androidx.compose.ui.node.SemanticsModifierNode {
    void s0(E0.i_2 receiver);
    default boolean e0() { return false; }
    default boolean i0() { return false; }
    default void applySemantics(androidx.compose.ui.semantics.SemanticsPropertyReceiver receiver) {}
}
