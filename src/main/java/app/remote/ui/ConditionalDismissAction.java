/*
 * Runs one of three guarded actions on a captured target, picked by the index, and always returns
 * F1.z_2.a. Index 0 acts only when the flag is true. Index 1 and every other index act only when
 * the flag is false.
 */
package app.remote.ui;

import app.prineren.remote.MainActivity;

import ren.onekb.openuu.OpenUUViewModel;

// Runs an action depending on the flag; the index picks which one.
public final class ConditionalDismissAction implements S1.a_2 {
    public final int index;
    public final boolean condition;
    /**
     * Its type must match the index: OpenUUViewModel for 0, M.f0_2 for 1 and MainActivity
     * otherwise. The cast happens only after the guard passes, so a false guard never throws.
     */
    public final Object target;

    public ConditionalDismissAction(int index, Object target, boolean condition) {
        this.index = index;
        this.condition = condition;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        F1.z_2 result = F1.z_2.a;
        Object target = this.target;
        boolean condition = this.condition;
        switch (this.index) {
            case 0:
                if (condition) {
                    OpenUUViewModel viewModel = (OpenUUViewModel) target;
                    viewModel.startLiveLinkDiagnosis();
                    break;
                }
                break;
            case 1:
                if (!condition) {
                    M.f0_2 panelState = (M.f0_2) target;
                    LobbyTab panel = LobbyTab.SETTINGS;
                    panelState.setValue(panel);
                    break;
                }
                break;
            default:
                if (!condition) {
                    MainActivity activity = (MainActivity) target;
                    activity.getViewModel().dismissLaunchUpdate();
                }
                break;
        }
        return result;
    }
}
