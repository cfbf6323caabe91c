/*
 * Captures the arguments of one PinWatchUiKt.BotStatusRow call and forwards them, together with
 * the composer, each time it is invoked with a composer and a changed value.
 */
package app.remote.ui;

import app.prineren.remote.core.protocol.CompanionPinSummary;

import app.ui.effects.PrineRenColors;
import app.pinwatch.ui.PinWatchUiKt;
import ren.onekb.openuu.BotLive;
import ren.onekb.openuu.OpenUUViewModel;

public final class BotLiveComposable implements S1.e_2 { public final boolean expanded; public final boolean selected; public final boolean enabled; public final PrineRenColors config; public final String text; public final OpenUUViewModel viewModel; public final BotLive botLive; public final CompanionPinSummary summary; public final int index;

    /**
     * The constructor's parameter order differs from the order the fields are declared in, but it
     * matches the BotStatusRow call. Swapping two of the adjacent booleans selected, expanded and
     * enabled would still compile.
     */
    public BotLiveComposable(OpenUUViewModel viewModel, CompanionPinSummary summary, BotLive botLive, boolean selected, boolean expanded, boolean enabled, String text, PrineRenColors config, int index) { this.viewModel = viewModel; this.summary = summary; this.botLive = botLive; this.selected = selected; this.expanded = expanded; this.enabled = enabled; this.text = text; this.config = config; this.index = index; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer)changed).intValue();
        // Bit 0 of index is set before M.d_2.b0: index 0 becomes 1, and 3 stays 3.
        int updatedChanged = M.d_2.b0(index | 1);
        PinWatchUiKt.BotStatusRow(viewModel, summary, botLive, selected, expanded, enabled, text, config, (M.m_2) composer, updatedChanged);
        return F1.z_2.a;
    }
}
