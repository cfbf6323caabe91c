/*
 * Stores one GroupedAlertItem with its text, enabled flag, colours and three callbacks, and on
 * invoke passes them unchanged to PinComposablesKt.pinCard with the composer.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;

public final class TimelineItemComposable implements S1.e_2 { public final boolean enabled; public final PrineRenColors config; public final GroupedAlertItem item; public final S1.a_2 onClick; public final S1.a_2 onAction; public final S1.a_2 onDismiss; public final String text; public final int index;

    public TimelineItemComposable(GroupedAlertItem item, String text, boolean enabled, PrineRenColors config, S1.a_2 onClick, S1.a_2 onAction, S1.a_2 onDismiss, int index) { this.item = item; this.text = text; this.enabled = enabled; this.config = config; this.onClick = onClick; this.onAction = onAction; this.onDismiss = onDismiss; this.index = index; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer)changed).intValue();
        // Only index is changed: bit 0 is set before M.d_2.b0, so 4 becomes 5. onClick, onAction
        // and onDismiss reach pinCard as stored.
        int updatedChanged = M.d_2.b0(index | 1);
        PinComposablesKt.pinCard(item, text, enabled, config, onClick, onAction, onDismiss, (M.m_2) composer, updatedChanged);
        return F1.z_2.a;
    }
}
