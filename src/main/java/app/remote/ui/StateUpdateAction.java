/*
 * Performs one preset action on a captured state holder, selected by an index fixed at
 * construction, and returns F1.z_2.a. Most indices store a constant HomeTab, SettingsPage or
 * Boolean. A few go through PinComposablesKt.updateFlag, one toggles the current Boolean, and
 * index 7 only reads the state and returns a different result.
 */
package app.remote.ui;

// Writes a fixed value into the state; the index picks which one.
public final class StateUpdateAction implements S1.a_2 {
    /**
     * Values 0 to 28 select a listed case. Any other value, negative ones included, sets
     * SettingsPage.APPEARANCE.
     */
    public final int index;
    /**
     * The held value's type must suit the index. Index 7 casts it to String and index 13 casts it
     * to Boolean, so both throw ClassCastException on another type, and index 13 also fails on
     * null when unboxing.
     */
    public final M.f0_2 state;

    public StateUpdateAction(M.f0_2 state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        F1.z_2 result = F1.z_2.a;
        M.f0_2 state = this.state;
        switch (this.index) {
            case 0:
                state.setValue(null);
                break;
            case 1:
                state.setValue(HomeTab.WATCH);
                break;
            case 2:
                state.setValue(HomeTab.APPS);
                break;
            case 3:
                state.setValue(HomeTab.DEVICE);
                break;
            case 4:
                state.setValue(HomeTab.SETTINGS);
                break;
            case 5:
                state.setValue(Boolean.FALSE);
                break;
            case 6:
                // Indices 6 and 14 pass false to updateFlag, while indices 9, 10 and 11 pass true.
                PinComposablesKt.updateFlag(state, false);
                break;
            case 7:
                // Index 7 leaves the state untouched. It returns the result of M.d_2.P built from
                // the negated A0 test of the current text, where every other index returns
                // F1.z_2.a.
                return M.d_2.P(!a2.k_2.A0((String) state.getValue()), M.X_2.i);
            case 8:
                kotlin.text.Regex pattern = PinComposablesKt.FPS_PATTERN;
                state.setValue(null);
                break;
            case 9:
                PinComposablesKt.updateFlag(state, true);
                break;
            case 10:
                PinComposablesKt.updateFlag(state, true);
                break;
            case 11:
                PinComposablesKt.updateFlag(state, true);
                break;
            case 12:
                HomeTab apps = HomeTab.APPS;
                kotlin.text.Regex pattern2 = PinComposablesKt.FPS_PATTERN;
                state.setValue(apps);
                break;
            case 13:
                kotlin.text.Regex pattern3 = PinComposablesKt.FPS_PATTERN;
                // Flips the stored Boolean in place, so TRUE becomes FALSE and FALSE becomes TRUE.
                state.setValue(!(Boolean) state.getValue());
                break;
            case 14:
                PinComposablesKt.updateFlag(state, false);
                break;
            case 15:
                // Indices 15 to 20 and 23 all return to SettingsPage.ROOT. Indices 24, 26, 27, 28
                // and the default each select a specific page.
                state.setValue(SettingsPage.ROOT);
                break;
            case 16:
                state.setValue(SettingsPage.ROOT);
                break;
            case 17:
                state.setValue(SettingsPage.ROOT);
                break;
            case 18:
                state.setValue(SettingsPage.ROOT);
                break;
            case 19:
                state.setValue(SettingsPage.ROOT);
                break;
            case 20:
                state.setValue(SettingsPage.ROOT);
                break;
            case 21:
                state.setValue(Boolean.FALSE);
                break;
            case 22:
                state.setValue(Boolean.FALSE);
                break;
            case 23:
                state.setValue(SettingsPage.ROOT);
                break;
            case 24:
                state.setValue(SettingsPage.CONNECTION);
                break;
            case 25:
                state.setValue(Boolean.TRUE);
                break;
            case 26:
                state.setValue(SettingsPage.ADVANCED_NETWORK);
                break;
            case 27:
                state.setValue(SettingsPage.CONTROLS);
                break;
            case 28:
                state.setValue(SettingsPage.BEZEL);
                break;
            default:
                state.setValue(SettingsPage.APPEARANCE);
                break;
        }
        return result;
    }
}
