/* Compile-only declaration (stubs/remap/README.md), never compiled into the app: foundation's ScrollSemanticsElement
 * is private to its file, so kotlinc reads this one for androidx/compose/foundation/e_2.kt, which shares its
 * package and calls its public constructor. */
package androidx.compose.foundation;

public final class ScrollSemanticsElement implements androidx.compose.ui.Modifier.Element {
    public ScrollSemanticsElement(o.t0_2 state, boolean reverseScrolling, androidx.compose.foundation.gestures.FlingBehavior flingBehavior,
            boolean isScrollable, boolean isVertical) {}
}
