/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for animation's AnimatedVisibilityScope. */
package m;

public interface t_2 extends androidx.compose.animation.AnimatedVisibilityScope {
}
