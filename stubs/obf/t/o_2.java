/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation-layout's BoxKt. */
package t;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;

public final class o_2 {
    public static MeasurePolicy e(Alignment alignment, boolean propagateMinConstraints) { return null; }
    public static void a(Modifier modifier, Composer composer, int changed) {}
}
