/*
 * Runs one of two connection actions for a device book entry. Kind 0 clears the shared connection
 * state, disconnects and then connects to the entry. Every other kind switches the entry to
 * ConnectionMode.TAILSCALE, passing the String held in the state.
 */
package app.remote.ui;

import ren.onekb.openuu.ConnectionMode;
import ren.onekb.openuu.DeviceBookEntry;
import ren.onekb.openuu.OpenUUViewModel;

public final class ConnectDeviceAction implements S1.a_2 { public final int kind; public final OpenUUViewModel viewModel; public final DeviceBookEntry entry; public final M.f0_2 connectionState;
    public ConnectDeviceAction(OpenUUViewModel viewModel, DeviceBookEntry entry, M.f0_2 connectionState, int kind) { this.kind = kind; this.viewModel = viewModel; this.entry = entry; this.connectionState = connectionState; }

    @Override
    public final Object invoke() {
        switch (kind) {
            default -> {
                // The state value is cast to String, so the holder must contain a String or null
                // here, or a ClassCastException is thrown.
                viewModel.changeConnectionMode(entry, ConnectionMode.TAILSCALE, (String) connectionState.getValue());
                return F1.z_2.a;
            }
            case 0 -> {
                // static read; the value itself is not used
                kotlin.text.Regex pattern = PinComposablesKt.FPS_PATTERN;
                M.f0_2 mutableState = connectionState;
                // The state is cleared before the view model calls, so a read of connectionState
                // made after this returns null until something writes it again.
                mutableState.setValue(null);
                // disconnect is always called before connectToDeviceBookEntry, and both calls use
                // the same view model and entry.
                viewModel.disconnect();
                viewModel.connectToDeviceBookEntry(entry);
                return F1.z_2.a;
            }
        }
    }
}
