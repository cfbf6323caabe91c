/*
 * Wraps a PinWatchUiKt.DimmedOverlay call, passing the two booleans and the colours captured at
 * construction, plus the composer, on each invoke.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import app.pinwatch.ui.PinWatchUiKt;

public final class FlagComposable implements S1.e_2 { public final boolean dimmed; public final boolean visible; public final PrineRenColors config; public final int index;

    public FlagComposable(boolean dimmed, boolean visible, PrineRenColors config, int index) { this.dimmed = dimmed; this.visible = visible; this.config = config; this.index = index; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer)changed).intValue();
        // index | 1 leaves odd values unchanged and raises even ones by one, so 2 becomes 3.
        int updatedChanged = M.d_2.b0(index | 1);
        PinWatchUiKt.DimmedOverlay(dimmed, visible, config, (M.m_2) composer, updatedChanged);
        return F1.z_2.a;
    }
}
