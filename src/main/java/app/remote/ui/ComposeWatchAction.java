/*
 * Holds a long colour, an active flag, a float size and flags. On invoke it calls
 * PinWatchUiKt.StatusDot with them.
 */
package app.remote.ui;

import app.pinwatch.ui.PinWatchUiKt;

public final class ComposeWatchAction implements S1.e_2 {
    public final long color;
    public final boolean active;
    public final float size;
    public final int changedFlags;

    /**
     * The parameter order differs from the call. Size and flags come first here, while StatusDot
     * receives colour, active and size in that order.
     */
    public ComposeWatchAction(float size, int changedFlags, long color, boolean active) {
        this.color = color;
        this.active = active;
        this.size = size;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).getClass();
        int flags = M.d_2.b0(this.changedFlags | 1);
        boolean active = this.active;
        float size = this.size;
        PinWatchUiKt.StatusDot(this.color, active, size, composer2, flags);
        return F1.z_2.a;
    }
}
