/*
 * One-argument callback with three uses. Kinds 0 and 1 pass a view model, a state and the selected
 * TouchMode or StreamQualityPreset to their handlers, while kind 2 combines two states with an
 * DisposableEffectScope argument.
 */
package ren.onekb.openuu;

import S1.c_2;

public final class ModeCallback implements c_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final Object target;
    public final M.f0_2 argument;

    /**
     * Callers pick kind 0 or 1 here. Passing 2 would make invoke() cast the view model to M.f0_2,
     * which throws.
     */
    public ModeCallback(int i, M.f0_2 mutableState, OpenUUViewModel openUUViewModel) {
        this.kind = i;
        this.target = openUUViewModel;
        this.argument = mutableState;
    }

    /**
     * Kind is fixed at 2, and target holds the second state, not a view model.
     */
    public ModeCallback(M.f0_2 mutableState, M.f0_2 mutableState2) {
        this.kind = 2;
        this.argument = mutableState;
        this.target = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                TouchMode touchMode = (TouchMode) obj;
                return RemoteWorkspaceViewKt.onTouchModeSelected((OpenUUViewModel) this.target, argument, touchMode);
            case 1:
                StreamQualityPreset streamQualityPreset = (StreamQualityPreset) obj;
                return RemoteWorkspaceViewKt.onQualityPresetSelected((OpenUUViewModel) this.target, argument, streamQualityPreset);
            default:
                M.f0_2 mutableState = (M.f0_2) this.target;
                androidx.compose.runtime.DisposableEffectScope effectScope = (androidx.compose.runtime.DisposableEffectScope) obj;
                return RemoteWorkspaceViewKt.onStatesEffect(argument, mutableState, effectScope);
        }
    }
}
