/*
 * Stores the arguments for LobbyComposables.renderSectionTitle and replays them on invoke, adding
 * the composer it is given. The flags word gets its low bit set and goes through M.d_2.b0, while
 * the defaults word is passed on untouched. The Integer second argument is unboxed but its value
 * is unused, and the result is always F1.z_2.a.
 */
package app.remote.ui;

import app.ui.effects.Palette;

public final class PairingOverlay implements S1.e_2 {
    public final Y.q_2 modifier;
    public final S1.a_2 content;
    public final Palette palette;
    public final int flags;
    public final int defaults;
    public final boolean visible;
    public final boolean fab;
    public final String title;
    /**
     * A boolean, passed as the fifth argument of renderSectionTitle between fab and content.
     */
    public final boolean onDismiss;

    public PairingOverlay(
            String title,
            Palette palette,
            boolean visible,
            boolean fab,
            boolean onDismiss,
            S1.a_2 content,
            Y.q_2 modifier,
            int flags,
            int defaults) {
        this.title = title;
        this.palette = palette;
        this.visible = visible;
        this.fab = fab;
        this.onDismiss = onDismiss;
        this.content = content;
        this.modifier = modifier;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        M.m_2 composer = (M.m_2) p0;
        ((Integer) p1).intValue();
        int changedFlags;
        changedFlags = M.d_2.b0(this.flags | 1);
        // Only flags is altered before the call, e.g. a stored 4 becomes 5; defaults keeps its
        // stored value.
        LobbyComposablesKt.SectionHeader(
                this.title,
                this.palette,
                this.visible,
                this.fab,
                this.onDismiss,
                this.content,
                this.modifier,
                composer,
                changedFlags,
                this.defaults);
        return F1.z_2.a;
    }
}
