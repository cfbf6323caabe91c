/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for animation's AnimatedContentTransitionScopeImpl; d is its targetSizeMap. */
package m;

public final class n_2 {
    public MutableScatterMap_2 d;
}
