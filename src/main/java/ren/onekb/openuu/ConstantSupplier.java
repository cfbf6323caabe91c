/*
 * Returns the result of one of thirteen no-argument factories chosen by kind, with no captured
 * state. Kinds 2 to 11 use factories in RemoteWorkspaceViewKt, while kinds 0, 1 and the default
 * use other classes.
 */
package ren.onekb.openuu;

public final class ConstantSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;

    /**
     * Kind is the only field, so two instances with the same kind behave identically.
     */
    public ConstantSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RemoteWorkspaceViewKt.createSheetState();
            case 1:
                return NetworkOperationsSettings.Companion.defaults();
            case 2:
                return RemoteWorkspaceViewKt.createFlagState();
            case 3:
                return RemoteWorkspaceViewKt.createTextState();
            case 4:
                return RemoteWorkspaceViewKt.createOffsetState();
            case 5:
                return RemoteWorkspaceViewKt.createScaleState();
            case 6:
                return RemoteWorkspaceViewKt.createIndexState();
            case 7:
                return RemoteWorkspaceViewKt.createVisibilityState();
            case 8:
                return RemoteWorkspaceViewKt.createSelectionState();
            case 9:
                return RemoteWorkspaceViewKt.createFocusState();
            case 10:
                return RemoteWorkspaceViewKt.createTimestampState();
            case 11:
                return RemoteWorkspaceViewKt.createMenuState();
            // Kind 12 and any unmatched value make a new StudioSigner, so an
            // out-of-range kind returns a signer instead of failing.
            default:
                return new StudioSigner();
        }
    }
}
