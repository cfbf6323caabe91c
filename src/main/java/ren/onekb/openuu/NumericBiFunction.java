/*
 * Forwards a two-argument call, together with the held Y0_2 source, to one of three handlers.
 * Kinds 0 and 1 take an Integer and a Boolean, and other kinds take two Floats.
 */
package ren.onekb.openuu;

import M.Y0_2;

public final class NumericBiFunction implements S1.e_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final Y0_2 source;

    public NumericBiFunction(Y0_2 y0State, int i) {
        this.kind = i;
        this.source = y0State;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                int intValue = (Integer) obj;
                boolean booleanValue = (Boolean) obj2;
                return RemoteWorkspaceViewKt.onItemToggle(this.source, intValue, booleanValue);
            case 1:
                int intValue2 = (Integer) obj;
                boolean booleanValue2 = (Boolean) obj2;
                return RemoteWorkspaceViewKt.onItemCheck(this.source, intValue2, booleanValue2);
            // Here source is cast to M.f0_2, so this branch works only when the Y0_2 given to the
            // constructor is also an M.f0_2. Otherwise invoke() throws ClassCastException.
            default:
                float floatValue = (Float) obj;
                float floatValue2 = (Float) obj2;
                return RemoteWorkspaceViewKt.onOffsetChange((M.f0_2) this.source, floatValue, floatValue2);
        }
    }
}
