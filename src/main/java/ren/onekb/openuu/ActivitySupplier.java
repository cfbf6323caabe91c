/*
 * Serves two handlers from one class. The constructor used sets kind, and the shared fields hold
 * different things per kind: host holds an Activity for kind 0 and an M.d0_2 for kind 1.
 */
package ren.onekb.openuu;

import android.app.Activity;

public final class ActivitySupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final boolean enabled;
    public final M.f0_2 first;
    public final M.f0_2 second;
    public final M.f0_2 third;
    public final Object host;
    public final M.f0_2 fourth;

    /**
     * Kind 0 stores the M.c0_2 in field fourth, which is typed M.f0_2; a float state is also a
     * plain state. invoke() casts it back, so the float state sits where kind 1 keeps a plain state.
     */
    public ActivitySupplier(boolean enabled, Activity activity, M.c0_2 floatState, M.f0_2 first, M.f0_2 second, M.f0_2 third) {
        this.kind = 0;
        this.enabled = enabled;
        this.host = activity;
        this.fourth = (M.f0_2) floatState;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ActivitySupplier(boolean enabled, M.f0_2 first, M.f0_2 second, M.f0_2 third, M.d0_2 longCounter, M.f0_2 fourth) {
        this.kind = 1;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
        this.third = third;
        this.host = longCounter;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        // Reading a field with the other kind's meaning would fail at the cast, so each branch
        // must stay paired with its constructor.
        switch (this.kind) {
            case 0:
                M.c0_2 floatState = (M.c0_2) this.fourth;
                M.f0_2 mutableState = this.first;
                return RemoteWorkspaceViewKt.onActivityStateAction(this.enabled, (Activity) this.host, floatState, mutableState, this.second, this.third);
            default:
                M.f0_2 mutableState2 = this.second;
                M.f0_2 mutableState3 = this.third;
                return RemoteWorkspaceViewKt.onCounterStateAction(this.enabled, this.first, mutableState2, mutableState3, (M.d0_2) this.host, this.fourth);
        }
    }
}
