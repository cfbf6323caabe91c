/*
 * One class serves two render calls, chosen by the variant field set at construction: 0 calls
 * LobbyComposables.renderPairingSheet, and any other value calls renderPairingSheetRow. Both
 * branches cast the first argument to M.m_2 and require a non-null Integer second argument, since
 * getClass on null throws. Both pass the stored flags through M.d_2.b0 with the low bit set and
 * return F1.z_2.a.
 */
package app.remote.ui;

import app.ui.effects.Palette;

public final class PairingSheet implements S1.e_2 {
    public final int variant;
    public final boolean visible;
    public final boolean enabled;
    public final boolean highlighted;
    public final Palette palette;
    public final int changedFlags;

    public PairingSheet(
            boolean visible,
            boolean enabled,
            boolean highlighted,
            Palette palette,
            int changedFlags,
            int variant) {
        super();
        this.variant = variant;
        this.visible = visible;
        this.enabled = enabled;
        this.highlighted = highlighted;
        this.palette = palette;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // variant is the last constructor argument; only exactly 0 selects the sheet, so 1, -1 or
        // any other value lands in the row branch.
        switch (this.variant) {
            case 0: {
                M.m_2 composer = (M.m_2) p0;
                ((Integer) p1).getClass();
                int flags = M.d_2.b0(this.changedFlags | 1);
                LobbyComposablesKt.ChoicePill(this.visible, this.enabled, this.highlighted, this.palette, composer, flags);
                return F1.z_2.a;
            }
            default: {
                M.m_2 composer = (M.m_2) p0;
                ((Integer) p1).getClass();
                int flags = M.d_2.b0(this.changedFlags | 1);
                LobbyComposablesKt.NoNearbyHint(this.visible, this.enabled, this.highlighted, this.palette, composer, flags);
                return F1.z_2.a;
            }
        }
    }
}
