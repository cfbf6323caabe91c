/* Compile-only declaration (stubs/remap/README.md), never compiled into the app: foundation's ScrollingLayoutElement
 * is internal, so kotlinc reads this one for androidx/compose/foundation/e_2.kt (its constructor is public). */
package androidx.compose.foundation;

public final class ScrollingLayoutElement implements androidx.compose.ui.Modifier.Element {
    public ScrollingLayoutElement(o.t0_2 scrollState, boolean isReversed, boolean isVertical) {}
}
