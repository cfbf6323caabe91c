/*
 * Starts a network check when invoked. It gathers the view model and the four state holders
 * captured at construction into a new NetworkCheckJob and hands it to d2.w_2.q with the captured
 * scope.
 */
package app.remote.ui;

import ren.onekb.openuu.OpenUUViewModel;

public final class NetworkCheckAction implements S1.a_2 {
    public final i2.c_2 scope;
    public final OpenUUViewModel viewModel;
    public final M.f0_2 busyState;
    public final M.f0_2 reachabilityState;
    public final M.f0_2 errorState;
    public final M.f0_2 settingsState;

    public NetworkCheckAction(i2.c_2 $receiver,
                              OpenUUViewModel viewModel,
                              M.f0_2 busyState,
                              M.f0_2 reachabilityState,
                              M.f0_2 errorState,
                              M.f0_2 settingsState) {
        this.scope = $receiver;
        this.viewModel = viewModel;
        this.busyState = busyState;
        this.reachabilityState = reachabilityState;
        this.errorState = errorState;
        this.settingsState = settingsState;
    }

    @Override
    public final Object invoke() {
        // A fresh job is built on every call, so repeated calls each get their own job with the
        // same captured holders.
        NetworkCheckJob job = new NetworkCheckJob(
                this.viewModel, this.busyState, this.reachabilityState, this.errorState, this.settingsState);
        // The two nulls and the 3 are passed as fixed values; invoke returns F1.z_2.a right after
        // this call.
        d2.w_2.q(this.scope, null, null, job, 3);
        return F1.z_2.a;
    }
}
