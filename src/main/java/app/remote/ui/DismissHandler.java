/*
 * Runs one of twenty-five no-argument actions on a single shared state holder, chosen by the
 * variant given to the constructor. Most variants write a fixed value (a SettingsPage, a MainTab,
 * true, false or null) and return F1.z_2.a. A few negate the held Boolean, two pass the holder to
 * ScreenStates.setBooleanState, and two return what M.d_2.P gives for the held String.
 */
package app.remote.ui;

/**
 * variant is fixed at construction, so an instance always takes the same branch; state is the only
 * object any branch reads or writes.
 */
public final class DismissHandler implements S1.a_2 { public final int variant; public final M.f0_2 state;
    public DismissHandler(M.f0_2 state, int variant) { this.variant = variant; this.state = state; }

    @Override
    public final Object invoke() {
        // Any variant outside 0 to 23, including negatives, falls to the default branch, which
        // writes false.
        switch (variant) {
            case 0 -> { state.setValue(SettingsPage.LANGUAGE); return F1.z_2.a; }
            case 1 -> { state.setValue(SettingsPage.ABOUT); return F1.z_2.a; }
            // The held value is cast to String, so this variant needs the holder to contain a
            // String or null; any other type throws ClassCastException.
            case 2 -> { return M.d_2.P((String)state.getValue(), M.X_2.i); }
            case 3 -> { state.setValue(null); return F1.z_2.a; }
            case 4 -> { state.setValue(LobbyTab.DEVICES); return F1.z_2.a; }
            case 5 -> { return M.d_2.P((String)state.getValue(), M.X_2.i); }
            // The value is cast and unboxed before negating, so null or a non-Boolean throws; true
            // becomes false and false becomes true.
            case 6 -> { state.setValue(!(Boolean) state.getValue()); return F1.z_2.a; }
            // Passes the holder and true to ScreenStates.setBooleanState instead of calling
            // setValue on it directly.
            case 7 -> { PinComposablesKt.updateFlag(state, true); return F1.z_2.a; }
            case 8 -> { PinComposablesKt.updateFlag(state, true); return F1.z_2.a; }
            case 9 -> { state.setValue(Boolean.TRUE); return F1.z_2.a; }
            case 10 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 11 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 12 -> { state.setValue(Boolean.TRUE); return F1.z_2.a; }
            case 13 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 14 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 15 -> { state.setValue(null); return F1.z_2.a; }
            case 16 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 17 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 18 -> { state.setValue(!(Boolean) state.getValue()); return F1.z_2.a; }
            case 19 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 20 -> { state.setValue(Boolean.TRUE); return F1.z_2.a; }
            case 21 -> { state.setValue(null); return F1.z_2.a; }
            case 22 -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
            case 23 -> { state.setValue(Boolean.TRUE); return F1.z_2.a; }
            default -> { state.setValue(Boolean.FALSE); return F1.z_2.a; }
        }
    }
}
