/* Compile-only declaration (stubs/remap/README.md), never compiled into the app: foundation's ClickableElement is
 * private to its file, so kotlinc reads this one for androidx/compose/foundation/b_2.kt. The mapping names it
 * Modifier and builds it through ClickableKt.clickable-O2vRcR0, which returns this element for a null or
 * node-factory indication. */
package androidx.compose.foundation;

import androidx.compose.foundation.interaction.MutableInteractionSource;

public final class ClickableElement implements androidx.compose.ui.Modifier.Element {
    public ClickableElement(MutableInteractionSource interactionSource, IndicationNodeFactory indicationNodeFactory, boolean enabled,
            String onClickLabel, E0.f_2 role, kotlin.jvm.functions.Function0 onClick) {}
}
