/*
 * Renders a clickable control for a non-empty text and remembers its click action across calls.
 * When the flags' low two bits equal 2 and B() returns true, it calls Q() instead. Otherwise an
 * empty text emits nothing. A non-empty text builds or reuses a StringCallbackAction from enabled,
 * callback and fallback, then passes it with a ScreenContent body to I.o0_2.d.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import app.ui.screens.ScreenContent;
import app.ui.screens.StringCallbackAction;

public final class PairingBox implements S1.e_2 {

    public final String text;
    public final boolean enabled;
    public final S1.c_2 callback;
    public final S1.c_2 fallback;
    public final PrineRenColors colors;

    public PairingBox(String text, boolean enabled, S1.c_2 callback, S1.c_2 fallback, PrineRenColors colors) {
        this.text = text;
        this.enabled = enabled;
        this.callback = callback;
        this.fallback = fallback;
        this.colors = colors;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        M.m_2 composer1 = (M.m_2) composer;
        int changedFlags = ((Number) flags).intValue();
        // Example: flags 6 gives 6 & 3 = 2, so the B() result decides; flags 5 gives 1 and always
        // takes the render path.
        if ((changedFlags & 3) != 2 || !((M.q_2) composer1).B()) {
            if (text.length() > 0) {
                M.q_2 composerImpl = (M.q_2) composer1;
                // W with this fixed key comes before the remember step and p(false) after it; keep
                // the pair together around that step if it changes.
                composerImpl.W(-312550992);
                boolean changed = composerImpl.g(enabled);
                S1.c_2 action = callback;
                boolean changed2 = changed | composerImpl.f(action);
                S1.c_2 alternative = fallback;
                boolean changed3 = changed2 | composerImpl.f(alternative);
                // The action is rebuilt when g or f report that enabled, callback or fallback
                // changed, or when L() returns M.l_2.a. Otherwise the stored instance is reused,
                // so equal inputs keep the same click object.
                Object rememberedValue = composerImpl.L();
                if (changed3 || rememberedValue == M.l_2.a) {
                    rememberedValue = new StringCallbackAction(enabled, action, alternative, 1);
                    composerImpl.g0(rememberedValue);
                }
                S1.a_2 click = (S1.a_2) rememberedValue;
                composerImpl.p(false);
                // Default mask 30 leaves the four optional parameters after the click action at their defaults.
                I.o0_2.d(
                        click,
                        null,
                        false,
                        null,
                        null,
                        U.f_2.b(-2012670297, new ScreenContent(colors, 16), composerImpl),
                        composerImpl,
                        196608,
                        30);
            }
        } else {
            ((M.q_2) composer1).Q();
        }
        return F1.z_2.a;
    }
}
