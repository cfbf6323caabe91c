/*
 * Starts a network check when invoked. It gathers the view model and the four state holders
 * captured at construction into a new NetworkCheckJob and hands it to d2.w_2.q with the captured
 * scope.
 */
package app.remote.ui;

import ren.onekb.openuu.OpenUUViewModel;

public final class StartSessionAction implements S1.a_2 {
    public final i2.c_2 scope;
    public final OpenUUViewModel viewModel;
    public final M.f0_2 showDialog;
    public final M.f0_2 scanning;
    public final M.f0_2 pinInput;
    public final M.f0_2 selectedHost;

    public StartSessionAction(i2.c_2 $receiver,
                              OpenUUViewModel viewModel,
                              M.f0_2 showDialog,
                              M.f0_2 scanning,
                              M.f0_2 pinInput,
                              M.f0_2 selectedHost) {
        this.scope = $receiver;
        this.viewModel = viewModel;
        this.showDialog = showDialog;
        this.scanning = scanning;
        this.pinInput = pinInput;
        this.selectedHost = selectedHost;
    }

    @Override
    public final Object invoke() {
        M.f0_2 pin = this.pinInput;
        M.f0_2 host = this.selectedHost;
        OpenUUViewModel vm = this.viewModel;
        M.f0_2 showD = this.showDialog;
        M.f0_2 scanning = this.scanning;
        // A fresh job is built on every call, so repeated calls each get their own job with the
        // same captured holders.
        NetworkCheckJob job = new NetworkCheckJob(
                vm, showD, scanning, pin, host);
        // The two nulls and the 3 are passed as fixed values; invoke returns F1.z_2.a right after
        // this call.
        d2.w_2.q(this.scope, null, null, job, 3);
        return F1.z_2.a;
    }
}
