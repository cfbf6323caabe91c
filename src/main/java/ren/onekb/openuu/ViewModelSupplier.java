/*
 * Binds a view model and one M.f0_2 state. On invoke() it passes both to one of five handlers
 * chosen by kind.
 */
package ren.onekb.openuu;

public final class ViewModelSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final OpenUUViewModel model;
    public final M.f0_2 state;

    /**
     * Parameters arrive as kind, state, model, but every handler receives the model first and then
     * the state.
     */
    public ViewModelSupplier(int i, M.f0_2 mutableState, OpenUUViewModel openUUViewModel) {
        this.kind = i;
        this.model = openUUViewModel;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RemoteWorkspaceViewKt.onBezelModelState(this.model, this.state);
            case 1:
                return RemoteWorkspaceViewKt.onStateConfirm(this.model, this.state);
            case 2:
                return RemoteWorkspaceViewKt.onStateDismiss(this.model, this.state);
            case 3:
                return RemoteWorkspaceViewKt.onStateApply(this.model, this.state);
            // Kinds 4 and above all run onStateReset.
            default:
                return RemoteWorkspaceViewKt.onStateReset(this.model, this.state);
        }
    }
}
