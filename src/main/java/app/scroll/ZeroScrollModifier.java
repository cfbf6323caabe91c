/*
 * Provides one shared Y.r implementation: r() always returns 0, q passes the initial value and
 * this object to the given operation, and w, j and u defer to G0.M_2 helpers with this as
 * receiver.
 */
package app.scroll;

import G0.M_2;

import Y.r;

public final class ZeroScrollModifier
        implements r {

    public static final ZeroScrollModifier INSTANCE =
            new ZeroScrollModifier();

    @Override
    public final float r() {
        return 0.f;
    }

    @Override
    public final J1.i_2 w(J1.i_2 other) {
        return M_2.K(this, other);
    }

    @Override
    public final Object q(Object initial, S1.e_2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final J1.i_2 j(J1.h_2 key) {
        return M_2.H(this, key);
    }

    @Override
    public final J1.g_2 u(J1.h_2 key) {
        return M_2.A(this, key);
    }
}
