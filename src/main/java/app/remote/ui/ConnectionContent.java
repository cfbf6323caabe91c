/*
 * Composes the connect button by passing the captured colors, palette, the two flag ints, the
 * enabled and visible booleans and the click callback to LobbyComposables.renderConnectButton.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import app.ui.effects.Palette;

public final class ConnectionContent implements S1.e_2 {
    public final PrineRenColors state;
    public final Palette config;
    public final int layoutFlags;
    public final int changedFlags;
    public final boolean enabled;
    public final boolean visible;
    public final S1.a_2 onAction;
    public final int changed;

    public ConnectionContent(PrineRenColors state, Palette config,
                             int layoutFlags, int changedFlags,
                             boolean enabled, boolean visible,
                             S1.a_2 onAction, int changed) {
        this.state = state;
        this.config = config;
        this.layoutFlags = layoutFlags;
        this.changedFlags = changedFlags;
        this.enabled = enabled;
        this.visible = visible;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        M.m_2 composer = (M.m_2) $composer;
        ((Integer)$changed).intValue();
        // The incoming value is only cast; the flags passed on come from the stored changed field
        // with its lowest bit set, so a stored 6 reaches M.d_2.b0 as 7.
        int newFlags = M.d_2.b0(this.changed | 1);
        PrineRenColors s = this.state;
        Palette config = this.config;
        // layoutFlags and changedFlags pass through unchanged, separate from the value derived
        // from changed.
        int lf = this.layoutFlags;
        int cf = this.changedFlags;
        boolean enabled = this.enabled;
        boolean visible = this.visible;
        S1.a_2 action = this.onAction;
        LobbyComposablesKt.LobbyHeader(s, config, lf, cf, enabled,
                visible, action, composer, newFlags);
        return F1.z_2.a;
    }
}
