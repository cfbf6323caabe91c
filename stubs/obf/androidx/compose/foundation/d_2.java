/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for foundation's IndicationKt. */
package androidx.compose.foundation;

import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.ui.Modifier;

public final class d_2 {
    public static Y.q_2 a(Modifier modifier, InteractionSource interactionSource, Indication indication) { return null; }
}
