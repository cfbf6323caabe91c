/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for material3's SurfaceKt; b is the clickable Surface without its tonalElevation and changed1. */
package I;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Every overload here has an empty body, so nothing is drawn and the content lambda is never
 * called, unlike material3's Surface, which composes its content inside the styled container.
 */
public final class K1_2 {
    public static void a(Modifier modifier, Shape shape, long color, long contentColor, float tonalElevation, float shadowElevation,
            BorderStroke border, Function2 content, Composer composer, int changed, int defaults) {}
    public static void a(Modifier modifier, Shape shape, androidx.compose.ui.graphics.Color color, long contentColor, float tonalElevation, float shadowElevation,
            BorderStroke border, Function2 content, Composer composer, int changed, int defaults) {}
    public static void b(Function0 onClick, Modifier modifier, boolean enabled, Shape shape, long color, long contentColor,
            float shadowElevation, BorderStroke border, MutableInteractionSource interactionSource, Function2 content,
            Composer composer, int changed, int defaults) {}
    public static void b(Function0 onClick, Modifier modifier, boolean enabled, Shape shape, androidx.compose.ui.graphics.Color color, long contentColor,
            float shadowElevation, BorderStroke border, MutableInteractionSource interactionSource, Function2 content,
            Composer composer, int changed, int defaults) {}
    public static void b(Function0 onClick, Modifier modifier, boolean enabled, Shape shape, androidx.compose.ui.graphics.Color color, androidx.compose.ui.graphics.Color contentColor,
            float shadowElevation, BorderStroke border, MutableInteractionSource interactionSource, Function2 content,
            Composer composer, int changed, int defaults) {}
}
