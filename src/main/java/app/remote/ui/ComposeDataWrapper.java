/*
 * Stores an image vector, two long values, a label, colours, a click action and flags, and replays
 * them into OpenUUComposables.LabeledRow each time invoke runs. The second argument is unboxed and
 * discarded. The callee receives only the stored flags, with the low bit set.
 */
package app.remote.ui;

import app.ui.components.SettingsRowsKt;
import app.ui.effects.PrineRenColors;

public final class ComposeDataWrapper implements S1.e_2 {
    public final S1.a_2 action;
    public final int changedFlags;
    public final long backgroundColor;
    public final l0.f_2 imageVector;
    public final long iconColor;
    public final PrineRenColors colors;
    public final String label;

    public ComposeDataWrapper(
        l0.f_2 imageVector,
        long iconColor,
        long backgroundColor,
        String label,
        PrineRenColors colors,
        S1.a_2 action,
        int changedFlags
    ) {
        this.imageVector = imageVector;
        this.iconColor = iconColor;
        this.backgroundColor = backgroundColor;
        this.label = label;
        this.colors = colors;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        M.m_2 composer2 = (M.m_2) composer;
        ((Integer) changed).intValue();
        int flags = M.d_2.b0(this.changedFlags | 1);
        // The argument order must match LabeledRow's parameters, so iconColor goes in before
        // backgroundColor.
        SettingsRowsKt.SimpleActionRow((androidx.compose.ui.graphics.vector.ImageVector) (Object) this.imageVector, this.iconColor, this.backgroundColor, this.label, this.colors, this.action, composer2, flags);
        return F1.z_2.a;
    }
}
