/*
 * appendSemantics wraps the applier and merge flag in an AppendedSemanticsElement and chains it
 * onto the given modifier through j, returning the combined modifier.
 */
package semantics;

import androidx.compose.ui.semantics.AppendedSemanticsElement;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SemanticsModifiers {
    public static final AtomicInteger idCounter = new AtomicInteger(0);

    public static final Y.q_2 appendSemantics(Y.q_2 modifier, boolean mergeDescendants, S1.c_2 applier) {
        // The element's constructor takes the flag first and the applier second.
        return modifier.j(new AppendedSemanticsElement(mergeDescendants, applier));
    }
}
