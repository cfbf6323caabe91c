/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's ScrollingContainerKt. */
package i0;

import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.gestures.ScrollableState;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

public final class a_2 {
    public static Y.q_2 u(Modifier modifier, ScrollableState state, q.X_2 orientation, boolean enabled, boolean reverseScrolling,
            FlingBehavior flingBehavior, MutableInteractionSource interactionSource, Composer composer) { return null; }
}
