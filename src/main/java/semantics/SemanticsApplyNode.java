/*
 * Stores two semantics flags and an applier callback. The two getters report the flags as given,
 * and s0 hands the configuration straight to the applier, so every entry this node writes comes
 * from that callback.
 */
package semantics;

import E0.i_2;

import x0.n0_2;

public final class SemanticsApplyNode extends Y.p_2 implements n0_2 {
    /**
     * Unlike mergeDescendants, this flag and the applier are not final, so they can be reassigned
     * after construction.
     */
    public boolean clearAndSetSemantics;
    public final boolean mergeDescendants;
    public S1.c_2 applier;

    public SemanticsApplyNode(
        boolean clearAndSetSemantics,
        boolean mergeDescendants,
        S1.c_2 applier
    ) {
        this.clearAndSetSemantics = clearAndSetSemantics;
        this.mergeDescendants = mergeDescendants;
        this.applier = applier;
    }

    // Reports whether descendants are merged into this node
    @Override
    public final boolean e0() {
        return this.mergeDescendants;
    }

    // Reports whether this node clears and replaces semantics
    @Override
    public final boolean i0() {
        return this.clearAndSetSemantics;
    }

    @Override
    public final void s0(i_2 config) {
        this.applier.invoke(config);
    }
}
