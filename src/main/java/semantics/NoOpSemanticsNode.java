/*
 * The s0 override leaves the given configuration untouched, so this node adds no semantics
 * entries.
 */
package semantics;

import E0.i_2;

import x0.n0_2;

public final class NoOpSemanticsNode extends Y.p_2 implements n0_2 {
    @Override
    public final void s0(i_2 config) {
        // Does nothing
    }
}
