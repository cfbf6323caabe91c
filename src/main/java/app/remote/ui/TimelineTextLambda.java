/*
 * Draws text for one timeline item in one of three modes, chosen by kind. Kind 0 shows the summary
 * and kind 1 shows the evidence with a modifier. Any other kind builds a new kind-1 instance,
 * passes it through U.f_2.b and hands the result to E.h0_2.c. Every mode first tests changed and
 * the composer, so a call can end without drawing anything.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import ren.onekb.openuu.PrineRenWatchTimelineItem;

public final class TimelineTextLambda implements S1.e_2 {
    public final int kind; public final PrineRenWatchTimelineItem item; public final PrineRenColors config;
    public TimelineTextLambda(PrineRenWatchTimelineItem item, PrineRenColors config, int kind) { this.kind = kind; this.item = item; this.config = config; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0 -> {
                // When the low two bits of changed equal 2 (changed 6 gives 6 & 3 = 2) and B()
                // returns true, only Q() is called and nothing is drawn. Any other combination
                // draws.
                if ((((Number)changed).intValue() & 3) == 2 && ((M.q_2) composer).B()) {
                    ((M.q_2) composer).Q();
                } else {
                    String summary = item.getSummary();
                    long j = config.getTextPrimary();
                    // The summary uses textPrimary, G0.q_2.S(15) and G0.q_2.S(22), and passes
                    // L0.q_2.b in the argument that case 1 leaves null.
                    L0.m_2 styled = L0.q_2.b;
                    I.S1_2.b(summary, null, j, G0.q_2.S(15), null, null, styled, 0L, null, null, G0.q_2.S(22), 0, false, 0, 0, null, null, (M.m_2) composer, 3072, 6, 129970);
                }
                return F1.z_2.a;
            }
            case 1 -> {
                if ((((Number)changed).intValue() & 3) == 2 && ((M.q_2) composer).B()) {
                    ((M.q_2) composer).Q();
                } else {
                    String evidence = item.getEvidence();
                    PrineRenColors config = this.config;
                    // The size uses G0.q_2.R with the fractional 12.5, while the whole-number line
                    // height 18 uses G0.q_2.S, as case 0 does for its values.
                    long fontSize = G0.q_2.R(12.5);
                    long lineHeight = G0.q_2.S(18);
                    // The evidence is drawn in textSecondary with a modifier from
                    // androidx.compose.foundation.layout.a_2.l(Y.n_2.a, 10), which case 0 does not
                    // have.
                    I.S1_2.b(evidence, androidx.compose.foundation.layout.a_2.l(Y.n_2.a, 10), config.getTextSecondary(), fontSize, null, null, null, 0L, null, null, lineHeight, 0, false, 0, 0, null, null, (M.m_2) composer, 3120, 6, 130032);
                }
                return F1.z_2.a;
            }
            default -> {
                if ((((Number)changed).intValue() & 3) == 2 && ((M.q_2) composer).B()) {
                    ((M.q_2) composer).Q();
                } else {
                    // The nested instance reuses item and config with kind 1, so this branch ends
                    // up drawing the same evidence text as case 1, passed through U.f_2.b with
                    // 102902280 and the composer.
                    E.h0_2.c(null, U.f_2.b(102902280, new TimelineTextLambda(item, config, 1), (M.m_2) composer), (M.m_2) composer, 48);
                }
                return F1.z_2.a;
            }
        }
    }
}
