/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for animation-core's EasingKt. */
package n;

public final class A_2 {
    public static androidx.compose.animation.core.Easing c;
}
