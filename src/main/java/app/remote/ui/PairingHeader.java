/*
 * Replays a call to LobbyComposables.renderScanBadge with the stored colors, palette, fab flag and
 * click callback plus the composer passed to invoke. The stored flags get their low bit set before
 * M.d_2.b0, and the Integer argument's value is unused.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import app.ui.effects.Palette;

public final class PairingHeader implements S1.e_2 {
    public final S1.a_2 onClick;
    public final int changedFlags;
    public final boolean fab;
    /**
     * The field named flags holds the PrineRenColors and navigator holds the Palette; they are
     * passed first and second to renderScanBadge.
     */
    public final PrineRenColors flags;
    public final Palette navigator;

    public PairingHeader(
            PrineRenColors flags,
            Palette navigator,
            boolean fab,
            S1.a_2 onClick,
            int changedFlags) {
        this.flags = flags;
        this.navigator = navigator;
        this.fab = fab;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        M.m_2 composer = (M.m_2) p0;
        ((Integer) p1).intValue();
        int changedFlags = M.d_2.b0(this.changedFlags | 1);
        LobbyComposablesKt.AddDeviceButton(
                this.flags,
                this.navigator,
                this.fab,
                this.onClick,
                composer,
                changedFlags);
        return F1.z_2.a;
    }
}
