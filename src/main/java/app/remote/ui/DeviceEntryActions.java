/*
 * Applies one device book action chosen by kind: 0 toggles the entry's favorite state by id, 1
 * deletes the entry by id, and any other kind connects using the whole entry.
 */
package app.remote.ui;

import ren.onekb.openuu.DeviceBookEntry;
import ren.onekb.openuu.OpenUUViewModel;

public final class DeviceEntryActions implements S1.a_2 {
    public final OpenUUViewModel viewModel;
    public final DeviceBookEntry entry;
    public final int kind;

    public DeviceEntryActions(OpenUUViewModel viewModel,
                              DeviceBookEntry entry, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                OpenUUViewModel vm1 = this.viewModel;
                DeviceBookEntry e1 = this.entry;
                String entryId = e1.getId();
                vm1.toggleFavoriteDevice(entryId);
                return F1.z_2.a;
            case 1:
                OpenUUViewModel vm2 = this.viewModel;
                DeviceBookEntry e2 = this.entry;
                String entryId2 = e2.getId();
                vm2.deleteDeviceBookEntry(entryId2);
                return F1.z_2.a;
            default:
                OpenUUViewModel vm = this.viewModel;
                DeviceBookEntry e = this.entry;
                // Connecting gets the full entry object, while toggling and deleting use only
                // getId(), so all three read the same captured entry.
                vm.connectToDeviceBookEntry(e);
                return F1.z_2.a;
        }
    }
}
