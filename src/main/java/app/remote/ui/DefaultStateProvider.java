/*
 * Returns a preset initial value chosen by the index fixed at construction. Most indices return
 * the result of M.d_2.P applied to a default and M.X_2.i, and the rest hand back a shared instance
 * as it is. A given instance always yields the same value, so its index must match what the caller
 * expects.
 */
package app.remote.ui;

import ren.onekb.openuu.ConnectionMode;
import app.ui.effects.ThemeContent;

// Supplies initial values; the index picks which one.
public final class DefaultStateProvider implements S1.a_2 {
    /**
     * Set once in the constructor. Values 0 to 19 pick a listed case, and any other value,
     * negative ones included, falls to the default branch.
     */
    public final int index;

    public DefaultStateProvider(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return M.d_2.P("", M.X_2.i);
            case 1:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 2:
                return M.d_2.P("", M.X_2.i);
            case 3:
                return M.d_2.P(HomeTab.WATCH, M.X_2.i);
            case 4:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 5:
                // Index 5, like indices 15 to 19 below, returns a shared instance directly instead
                // of wrapping a default through M.d_2.P.
                return F1.z_2.a;
            case 6:
                return M.d_2.P(SettingsPage.ROOT, M.X_2.i);
            case 7:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 8:
                return M.d_2.P(LobbyTab.DEVICES, M.X_2.i);
            case 9:
                return M.d_2.P(ConnectionMode.PRINEREN, M.X_2.i);
            case 10:
                return M.d_2.P("", M.X_2.i);
            case 11:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 12:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 13:
                // Index 13 is the only wrapped default that starts from null rather than a string,
                // flag or enum value.
                return M.d_2.P(null, M.X_2.i);
            case 14:
                return M.d_2.P(Boolean.FALSE, M.X_2.i);
            case 15:
                return ThemeContent.INSTANCE;
            case 16:
                return serialization.B_2.b;
            case 17:
                return r2.u_2.b;
            case 18:
                return r2.r.b;
            case 19:
                return r2.y_2.b;
            default:
                return r2.g_2.b;
        }
    }
}
