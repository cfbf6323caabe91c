/*
 * Captures an image vector, two long values and flags. On invoke it forwards them to
 * OpenUUComposables.IconCell, with the first argument cast to M.m_2.
 */
package app.remote.ui;

import app.ui.components.SettingsRowsKt;

public final class LongArgComposeAction implements S1.e_2 {
    public final int changedFlags;
    public final long backgroundColor;
    public final l0.f_2 imageVector;
    public final long iconColor;

    public LongArgComposeAction(l0.f_2 imageVector, long iconColor, long backgroundColor, int changedFlags) {
        this.imageVector = imageVector;
        this.iconColor = iconColor;
        this.backgroundColor = backgroundColor;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        // Sets the low bit before M.d_2.b0, so stored flags of 0 are passed on as the conversion
        // of 1.
        int flags = M.d_2.b0(this.changedFlags | 1);
        SettingsRowsKt.IconWell((androidx.compose.ui.graphics.vector.ImageVector) (Object) this.imageVector, this.iconColor, this.backgroundColor, composer2, flags);
        return F1.z_2.a;
    }
}
