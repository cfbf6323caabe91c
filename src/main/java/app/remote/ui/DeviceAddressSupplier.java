/*
 * On invoke, returns M.d_2.P applied to one getter of the captured DeviceBookEntry:
 * getConnectionMode for kind 1, and getTailscaleAddress for every other kind.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;

public final class DeviceAddressSupplier implements S1.a_2 { public final int kind; public final DeviceBookEntry entry;
    public DeviceAddressSupplier(DeviceBookEntry entry, int kind) { this.kind = kind; this.entry = entry; }

    @Override
    public final Object invoke() {
        // The getter is called during invoke rather than at construction, so the value comes from
        // the entry as it is at that moment.
        switch (kind) {
            case 0 -> { return M.d_2.P(entry.getTailscaleAddress(), M.X_2.i); }
            case 1 -> { return M.d_2.P(entry.getConnectionMode(), M.X_2.i); }
            case 2 -> { return M.d_2.P(entry.getTailscaleAddress(), M.X_2.i); }
            default -> { return M.d_2.P(entry.getTailscaleAddress(), M.X_2.i); }
        }
    }
}
