/*
 * Stores the arguments of LobbyComposables.renderPairingDialog and replays them when invoked with
 * a composer and an Integer. The second argument must be a non-null Integer, since getClass on
 * null throws, but its value is not read. changedFlags is passed to M.d_2.b0 with its low bit set
 * and changedFlags1 as stored, and the result is always F1.z_2.a.
 */
package app.remote.ui;

import app.ui.effects.Palette;

public final class PairingDialog implements S1.e_2 {
    public final String title;
    public final String subtitle;
    public final String address;
    public final boolean visible;
    public final boolean enabled;
    public final boolean busy;
    public final String code;
    public final boolean checked;
    public final boolean expanded;
    public final Palette palette;
    public final S1.a_2 onConfirm;
    public final S1.a_2 onCancel;
    public final S1.a_2 onDismiss;
    public final int changedFlags;
    public final int changedFlags1;

    public PairingDialog(String title, String subtitle, String address, boolean visible, boolean enabled, boolean busy,
            String code, boolean checked, boolean expanded, Palette palette, S1.a_2 onConfirm, S1.a_2 onCancel,
            S1.a_2 onDismiss, int changedFlags, int changedFlags1) {
        super();
        this.title = title;
        this.subtitle = subtitle;
        this.address = address;
        this.visible = visible;
        this.enabled = enabled;
        this.busy = busy;
        this.code = code;
        this.checked = checked;
        this.expanded = expanded;
        this.palette = palette;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        M.m_2 composer = (M.m_2) p0;
        ((Integer) p1).getClass();
        int flags = M.d_2.b0(this.changedFlags | 1);
        int flags1 = M.d_2.b0(this.changedFlags1);
        // Strings and booleans sit side by side and the three S1.a_2 callbacks share one type, so
        // this order must follow renderPairingDialog exactly. A swap still compiles but sends a
        // value or callback to the wrong parameter.
        LobbyComposablesKt.renderDeviceCard(this.title, this.subtitle, this.address, this.visible, this.enabled,
                this.busy, this.code, this.checked, this.expanded, this.palette, this.onConfirm, this.onCancel,
                this.onDismiss, composer, flags, flags1);
        return F1.z_2.a;
    }
}
