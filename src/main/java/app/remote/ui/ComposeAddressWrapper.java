/*
 * Captures a title, a subtitle, colours, a value-change callback, a click callback and flags. On
 * every invoke it replays them into PinComposablesKt.settingsRow, with the first argument cast to
 * M.m_2.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;

public final class ComposeAddressWrapper implements S1.e_2 {
    public final PrineRenColors colors;
    public final S1.a_2 onClick;
    public final S1.c_2 onValueChange;
    public final String subtitle;
    public final String title;

    public ComposeAddressWrapper(
        String title,
        String subtitle,
        PrineRenColors colors,
        S1.c_2 onValueChange,
        S1.a_2 onClick,
        int flags
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.colors = colors;
        this.onValueChange = onValueChange;
        this.onClick = onClick;
        this.changedFlags = flags;
    }

    /**
     * Declared after the constructor but still assigned there. invoke sets its low bit before
     * M.d_2.b0, so 2 becomes 3.
     */
    public final int changedFlags;

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        int flags = M.d_2.b0(this.changedFlags | 1);
        PinComposablesKt.settingsRow(this.title, this.subtitle, this.colors, this.onValueChange, this.onClick, composer2, flags);
        return F1.z_2.a;
    }
}
