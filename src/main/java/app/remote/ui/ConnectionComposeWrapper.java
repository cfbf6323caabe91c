/*
 * Captures a view model, a selection flag, an address, a name, a connection mode and two flag
 * words, and forwards them to StatusLine when invoked. Only changedFlags is
 * adjusted, with its low bit set before M.d_2.b0. extraFlags goes through unchanged as the last
 * argument.
 */
package app.remote.ui;

import app.remote.status.StatusLineKt;
import ren.onekb.openuu.ConnectionMode;
import ren.onekb.openuu.OpenUUViewModel;

public final class ConnectionComposeWrapper implements S1.e_2 {
    public final String address;
    public final int changedFlags;
    public final ConnectionMode mode;
    public final String name;
    public final boolean selected;
    public final OpenUUViewModel viewModel;
    public final int extraFlags;

    public ConnectionComposeWrapper(
        OpenUUViewModel viewModel,
        boolean selected,
        String address,
        String name,
        ConnectionMode mode,
        int changedFlags,
        int extraFlags
    ) {
        this.viewModel = viewModel;
        this.selected = selected;
        this.address = address;
        this.name = name;
        this.mode = mode;
        this.changedFlags = changedFlags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).getClass();
        int flags = M.d_2.b0(this.changedFlags | 1);
        ConnectionMode mode = this.mode;
        int extraFlags = this.extraFlags;
        StatusLineKt.StatusLine(this.viewModel, this.selected, this.address, this.name, mode, composer2, flags, extraFlags);
        return F1.z_2.a;
    }
}
