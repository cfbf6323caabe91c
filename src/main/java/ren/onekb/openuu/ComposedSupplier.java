/*
 * Holds one float state and two other states and forwards them to one of two handlers on invoke().
 * The constructor used fixes which handler runs; no kind value is passed in.
 */
package ren.onekb.openuu;

public final class ComposedSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final M.c0_2 config;
    public final M.f0_2 stateOne;
    public final M.f0_2 stateTwo;

    /**
     * Kind 0 is chosen by putting the M.c0_2 first; invoke() passes config, stateOne, stateTwo to
     * updateWorkspaceStates.
     */
    public ComposedSupplier(M.c0_2 floatState, M.f0_2 mutableState, M.f0_2 mutableState2) {
        this.kind = 0;
        this.config = floatState;
        this.stateOne = mutableState;
        this.stateTwo = mutableState2;
    }

    /**
     * Kind 1 is an overload told apart only by argument order. Both constructors fill the same
     * fields, and invoke() passes them to onFloatStatesUpdate as config, stateOne, stateTwo.
     */
    public ComposedSupplier(M.f0_2 mutableState, M.c0_2 floatState, M.f0_2 mutableState2) {
        this.kind = 1;
        this.stateOne = mutableState;
        this.config = floatState;
        this.stateTwo = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                M.f0_2 mutableState = this.stateTwo;
                return RemoteWorkspaceViewKt.updateWorkspaceStates(this.config, this.stateOne, mutableState);
            default:
                M.f0_2 mutableState2 = this.stateTwo;
                M.f0_2 mutableState3 = this.stateOne;
                return RemoteWorkspaceViewKt.onFloatStatesUpdate(this.config, mutableState3, mutableState2);
        }
    }
}
