/*
 * A click action with three behaviours chosen by kind. Kinds 0 and 1, built by the five-argument
 * constructor, set state to false and, when the entry state holds a DeviceBookEntry, call
 * dismissScannedPairing on the view model. Kind 2, built by the scope constructor, sets state to
 * true, calls refreshDiscoveryAndProbes and launches a ResetAfterDelay on state. Every kind
 * does nothing while busy.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;
import ren.onekb.openuu.OpenUUViewModel;

public final class PairingDismissAction implements S1.a_2 {
    public final int kind;
    public final boolean busy;
    public final OpenUUViewModel viewModel;
    public final M.f0_2 state;
    /**
     * Holds the entry state for kinds 0 and 1 and the i2.c_2 scope for kind 2; if kind and extra's
     * type disagree, the cast in invoke throws.
     */
    public final Object extra;

    public PairingDismissAction(boolean busy, OpenUUViewModel viewModel, M.f0_2 state, M.f0_2 entryState, int kind) {
        this.kind = kind;
        this.busy = busy;
        this.viewModel = viewModel;
        this.state = state;
        this.extra = entryState;
    }

    public PairingDismissAction(boolean busy, OpenUUViewModel viewModel, i2.c_2 scope, M.f0_2 state) {
        this.kind = 2;
        this.busy = busy;
        this.viewModel = viewModel;
        this.extra = scope;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // busy is fixed at construction, so an instance made while busy stays a no-op for
                // its lifetime.
                if (!busy) {
                    this.state.setValue(Boolean.FALSE);
                    if ((DeviceBookEntry) ((M.f0_2) extra).getValue() != null) {
                        viewModel.dismissScannedPairing();
                    }
                }
                return F1.z_2.a;
            case 1:
                if (!busy) {
                    this.state.setValue(Boolean.FALSE);
                    if ((DeviceBookEntry) ((M.f0_2) extra).getValue() != null) {
                        viewModel.dismissScannedPairing();
                    }
                }
                return F1.z_2.a;
            default:
                if (!busy) {
                    M.f0_2 state = this.state;
                    // state becomes true before the refresh call and the job launch, so the job
                    // always starts with it already set.
                    state.setValue(Boolean.TRUE);
                    viewModel.refreshDiscoveryAndProbes();
                    ResetAfterDelay job = new ResetAfterDelay(state);
                    // Launched in the captured scope with default context and start mode.
                    d2.w_2.q((i2.c_2) extra, null, null, job, 3);
                }
                return F1.z_2.a;
        }
    }
}
