/*
 * Holds every argument of one PinWatchUiKt.TimelineItemCard call, so the card can be drawn later
 * from an invoke that takes the composer and a changed value. Only index and flags are altered
 * before the call; the other fields are passed on as stored.
 */
package app.remote.ui;

import app.prineren.remote.core.protocol.CompanionPinSummary;

import app.ui.effects.PrineRenColors;
import app.pinwatch.ui.PinWatchUiKt;
import ren.onekb.openuu.PrineRenWatchTimelineItem;

public final class PinSummaryComposable implements S1.e_2 {
    public final boolean enabled; public final boolean expanded; public final boolean selected; public final PrineRenColors config; public final S1.c_2 onClick; public final S1.c_2 onSelect; public final S1.a_2 onAction; public final S1.a_2 onDismiss; public final CompanionPinSummary pin; public final String title; public final PrineRenWatchTimelineItem summary; public final int index; public final int flags;
    /**
     * The parameters go into the TimelineItemCard call in the same order they arrive here, summary
     * through onSelect, so the order of the callbacks and booleans must stay matched.
     */
    public PinSummaryComposable(PrineRenWatchTimelineItem summary, CompanionPinSummary pin, String title, boolean selected, boolean enabled, boolean expanded, PrineRenColors config, S1.c_2 onClick, S1.a_2 onAction, S1.a_2 onDismiss, S1.c_2 onSelect, int index, int flags) { this.summary = summary; this.pin = pin; this.title = title; this.selected = selected; this.enabled = enabled; this.expanded = expanded; this.config = config; this.onClick = onClick; this.onAction = onAction; this.onDismiss = onDismiss; this.onSelect = onSelect; this.index = index; this.flags = flags; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer)changed).intValue();
        // index is ORed with 1 before M.d_2.b0, which sets its lowest bit: index 6 becomes 7,
        // while 7 stays 7. flags goes to M.d_2.b0 without that change.
        int updatedChanged = M.d_2.b0(index | 1);
        int updatedChanged1 = M.d_2.b0(flags);
        // composer is cast to M.m_2, so a composer of any other type throws ClassCastException
        // here.
        PinWatchUiKt.TimelineItemCard(summary, pin, title, selected, enabled, expanded, config, onClick, onAction, onDismiss, onSelect, (M.m_2) composer, updatedChanged, updatedChanged1);
        return F1.z_2.a;
    }
}
