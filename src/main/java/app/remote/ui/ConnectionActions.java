/*
 * Runs one connection action on the view model, chosen by kind, and updates the captured state
 * holder alongside it.
 */
package app.remote.ui;

import ren.onekb.openuu.OpenUUViewModel;

public final class ConnectionActions implements S1.a_2 {
    public final int kind;
    public final OpenUUViewModel viewModel;
    public final M.f0_2 state;

    public ConnectionActions(int kind, M.f0_2 state, OpenUUViewModel viewModel) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        F1.z_2 unit = F1.z_2.a;
        OpenUUViewModel vm = this.viewModel;
        M.f0_2 flag = this.state;
        switch (kind) {
            case 0:
                kotlin.text.Regex pattern = PinComposablesKt.FPS_PATTERN;
                // The flag is set to true before the request, so it is already true while
                // candidate windows are asked for.
                flag.setValue(Boolean.TRUE);
                vm.requestCandidateWindows();
                return unit;
            case 1:
                // Kind 1 clears the flag first and then disconnects; kind 2 dismisses first and
                // clears the flag after.
                PinComposablesKt.updateFlag(flag, false);
                vm.disconnect();
                return unit;
            case 2:
                vm.dismissScannedPairing();
                PinComposablesKt.updateFlag(flag, false);
                return unit;
            default:
                // Any kind above 2 reads the holder as a String, so it must hold a String or null
                // here or the cast fails.
                String name = (String)flag.getValue();
                vm.retryPairing(name);
                return unit;
        }
    }
}
