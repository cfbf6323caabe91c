/*
 * Re-invokes one of three rendering functions with a value captured at construction. invoke casts
 * its first argument to M.m_2, ORs 1 into the stored flags, passes that through M.d_2.b0 and
 * forwards the result together with the captured value. The index decides both the target function
 * and the type the value is cast back to.
 */
package app.remote.ui;

import app.ui.components.SettingsRowsKt;
import ren.onekb.openuu.OpenUUViewModel;
import app.ui.effects.PrineRenColors;

// Recomposition callback; the index picks which composable is invoked again.
public final class ComposeActionWrapper implements S1.e_2 {
    public final int changedFlags;
    public final int index;
    /**
     * Its type depends on the index: PrineRenColors for 0, String for 1 and OpenUUViewModel for any
     * other index. A mismatch throws ClassCastException in invoke.
     */
    public final Object value;

    public ComposeActionWrapper(int changedFlags, int index, Object value) {
        this.index = index;
        this.value = value;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.index) {
            case 0: {
                M.m_2 composer2 = (M.m_2) composer;
                ((Integer) changed).intValue();
                // The low bit is always set before conversion, so stored flags of 6 are passed on
                // as the conversion of 7. Every branch repeats this step.
                int flags = M.d_2.b0(this.changedFlags | 1);
                PrineRenColors colors = (PrineRenColors) this.value;
                SettingsRowsKt.DividerLine(colors, composer2, flags);
                return F1.z_2.a;
            }
            case 1: {
                M.m_2 composerValue = (M.m_2) composer;
                ((Integer) changed).intValue();
                int flags = M.d_2.b0(this.changedFlags | 1);
                LobbyComposablesKt.HintText((String) this.value, composerValue, flags);
                return F1.z_2.a;
            }
            default: {
                M.m_2 composerValue = (M.m_2) composer;
                ((Integer) changed).intValue();
                int flags = M.d_2.b0(this.changedFlags | 1);
                LobbyComposablesKt.LobbyScreen((OpenUUViewModel) this.value, composerValue, flags);
                return F1.z_2.a;
            }
        }
    }
}
