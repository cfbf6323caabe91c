/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; top-level functions of animation's EnterExitTransitionKt (fadeIn and fadeOut without initialAlpha, slideInVertically with its parameters swapped). */
package m;

import androidx.compose.animation.EnterTransition;
import androidx.compose.animation.ExitTransition;
import androidx.compose.animation.core.FiniteAnimationSpec;
import kotlin.jvm.functions.Function1;

public final class E_2 {
    public static EnterTransition a(FiniteAnimationSpec<Float> animationSpec, int defaults) { return null; }
    public static ExitTransition b(FiniteAnimationSpec<Float> animationSpec, int defaults) { return null; }
    public static EnterTransition c(Function1<? super Integer, Integer> initialOffsetY, FiniteAnimationSpec<androidx.compose.ui.unit.IntOffset> animationSpec) { return null; }
}
