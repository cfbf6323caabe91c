/*
 * Composes the result text of a live bot. Kind 0 draws the result with the ink color from the
 * captured colors and fixed sizing. Any other kind builds a kind-0 instance from the same bot and
 * colors, wraps it with U.f_2.b and passes it to E.h0_2.c.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;

import ren.onekb.openuu.BotLive;

public final class BotResultContent implements S1.e_2 {
    public final PrineRenColors state;
    public final BotLive live;
    public final int kind;

    public BotResultContent(BotLive live, PrineRenColors state, int kind) {
        this.kind = kind;
        this.live = live;
        this.state = state;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        M.m_2 c = (M.m_2) $composer;
        Number flags = (Number) $changed;
        switch (kind) {
            case 0:
                // Low two bits equal to 2 together with B() returning true mean Q() runs and no
                // text is drawn.
                if ((flags.intValue() & 0b11) == 2
                        && ((M.q_2)c).B()) {
                    ((M.q_2)c).Q();
                } else {
                    M.m_2 composer = c;
                    BotLive liveKt = this.live;
                    String result = liveKt.getResult();
                    long textColor = this.state.getInk();
                    // Font size and line height come from G0.q_2.S with 15 and 22; the modifier is
                    // a_2.l applied to Y.n_2.a with 14.
                    long fontSize = G0.q_2.S(15);
                    long lineHeight = G0.q_2.S(22);
                    int flags2 = 3120;
                    int flags3 = 0 | 130032;
                    I.S1_2.b(result,
                            androidx.compose.foundation.layout.a_2.l(Y.n_2.a, 14),
                            textColor, fontSize, null,
                            null, null, 0L, null, null,
                            lineHeight, 0, false, 0, 0, null,
                            null, composer, flags2, 6, flags3);
                }
                return F1.z_2.a;
            default:
                if ((flags.intValue() & 0b11) == 2
                        && ((M.q_2)c).B()) {
                    ((M.q_2)c).Q();
                } else {
                    PrineRenColors s = this.state;
                    // The key is a fixed literal, so every call hands U.f_2.b the same key for
                    // this content.
                    int lambdaKey = -1989926596;
                    E.h0_2.c(null, U.f_2.b(
                            lambdaKey, new BotResultContent(this.live, s, 0), c), c, 48);
                }
                return F1.z_2.a;
        }
    }
}
