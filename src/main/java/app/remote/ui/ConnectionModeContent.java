/*
 * Composes the connection mode selector from the captured mode, enabled flag and selection
 * callback.
 */
package app.remote.ui;

import ren.onekb.openuu.ConnectionMode;

public final class ConnectionModeContent implements S1.e_2 {
    public final ConnectionMode mode;
    public final boolean enabled;
    public final S1.c_2 onSelect;
    public final int changed;
    public final int extraChanged;

    public ConnectionModeContent(ConnectionMode mode, boolean enabled,
                                 S1.c_2 onSelect, int changed, int extraChanged) {
        this.mode = mode;
        this.enabled = enabled;
        this.onSelect = onSelect;
        this.changed = changed;
        this.extraChanged = extraChanged;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        M.m_2 c = (M.m_2) $composer;
        ((Integer)$changed).intValue();
        // Only changed has its lowest bit set before M.d_2.b0, e.g. 2 becomes 3; extraChanged is
        // passed on as given.
        int newFlags = M.d_2.b0(this.changed | 1);
        ConnectionMode mode = this.mode;
        boolean enabled = this.enabled;
        S1.c_2 callback = this.onSelect;
        LobbyComposablesKt.ConnectionModeSelector(mode, enabled, callback,
                c, newFlags, this.extraChanged);
        return F1.z_2.a;
    }
}
