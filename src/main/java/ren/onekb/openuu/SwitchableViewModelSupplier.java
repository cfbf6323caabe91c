/*
 * Turns one view model into thirteen no-argument actions: kind selects the static handler, and
 * invoke() returns whatever that handler returns. Kinds 0 to 5 go to OpenUUViewModel, its
 * extensions and nested handler classes, and kinds 6 onward go to click handlers in
 * RemoteWorkspaceViewKt.
 */
package ren.onekb.openuu;

public final class SwitchableViewModelSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final OpenUUViewModel model;

    /**
     * Nothing checks kind against the number of handlers. Any value no case matches, including a
     * negative one, runs onOpenClick.
     */
    public SwitchableViewModelSupplier(OpenUUViewModel openUUViewModel, int i) {
        this.kind = i;
        this.model = openUUViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                DownloadAndInstallUpdateKt.resetDownloadState(model);
                return kotlin.Unit.INSTANCE;
            case 1:
                return RemoteWorkspaceViewKt.onCanvasModel(model);
            case 2:
                return RemoteWorkspaceViewKt.onCanvasModelAction(model);
            case 3:
                return RemoteWorkspaceViewKt.onBezelModel(model);
            case 4:
                // Kinds 4 and 5 call OpenUUViewModel members directly, while kinds 0 to 3 go
                // through extension and nested classes.
                return model.getHasHevcDecoder();
            case 5:
                model.requestKeyframeOnActiveWindow();
                return kotlin.Unit.INSTANCE;
            case 6:
                return RemoteWorkspaceViewKt.onRefreshClick(model);
            case 7:
                return RemoteWorkspaceViewKt.onBackClick(model);
            case 8:
                return RemoteWorkspaceViewKt.onSettingsClick(model);
            case 9:
                return RemoteWorkspaceViewKt.onReconnectClick(model);
            case 10:
                return RemoteWorkspaceViewKt.onDisconnectClick(model);
            case 11:
                return RemoteWorkspaceViewKt.onCloseClick(model);
            default:
                return RemoteWorkspaceViewKt.onOpenClick(model);
        }
    }
}
