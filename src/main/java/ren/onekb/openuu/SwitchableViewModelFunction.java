/*
 * Gives one view model fifteen one-argument entry points. Kind picks the handler, and the argument
 * is cast or unboxed to the type that handler needs before the model and the argument are passed
 * on. Kind 0 goes to the download extension, kind 1 to RemoteWorkspaceViewKt, kinds 2 to
 * 5 go to OpenUUViewModel members, and kind 6 and above go to RemoteWorkspaceViewKt.
 */
package ren.onekb.openuu;


import S1.c_2;

import android.content.Context;
import android.net.Uri;

public final class SwitchableViewModelFunction implements c_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final OpenUUViewModel model;

    /**
     * The only state is model and kind, so one model can back many instances with different kinds.
     */
    public SwitchableViewModelFunction(OpenUUViewModel openUUViewModel, int i) {
        this.kind = i;
        this.model = openUUViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // A null or non-Integer argument fails at this unboxing before the handler is
                // reached.
                int intValue = (Integer) obj;
                DownloadAndInstallUpdateKt.reportDownloadProgress(model, intValue);
                return kotlin.Unit.INSTANCE;
            case 1:
                return RemoteWorkspaceViewKt.onCanvasContext(model, (Context) obj);
            case 2:
                // Kinds 2 and 5 both take a long, so kind alone decides between
                // startActiveWindowDecoder and startGenerationDecoder; swapping the two values
                // changes behaviour with no error.
                long longValue = (Long) obj;
                model.startActiveWindowDecoder(longValue);
                return kotlin.Unit.INSTANCE;
            case 3:
                return model.readEnrollmentPref(model, (String) obj);
            case 4:
                model.storeVideoTelemetry((VideoTelemetry) obj);
                return kotlin.Unit.INSTANCE;
            case 5:
                long longValue2 = (Long) obj;
                model.startGenerationDecoder(longValue2);
                return kotlin.Unit.INSTANCE;
            case 6:
                return RemoteWorkspaceViewKt.onUriPicked(model, (Uri) obj);
            case 7:
                int intValue2 = (Integer) obj;
                return RemoteWorkspaceViewKt.onIntSelected(model, intValue2);
            case 8:
                int intValue3 = (Integer) obj;
                return RemoteWorkspaceViewKt.onIntChanged(model, intValue3);
            case 9:
                return RemoteWorkspaceViewKt.onTextSubmitted(model, (String) obj);
            case 10:
                return RemoteWorkspaceViewKt.onTextChanged(model, (String) obj);
            case 11:
                boolean booleanValue = (Boolean) obj;
                return RemoteWorkspaceViewKt.onSwitchChanged(model, booleanValue);
            case 12:
                return RemoteWorkspaceViewKt.onBezelModeSelected(model, (RemoteBezelMode) obj);
            case 13:
                return RemoteWorkspaceViewKt.onSpecSelected(model, (snug.SnugDensity) obj);
            // Kind 14 and anything above lands here and needs a Size argument.
            default:
                return RemoteWorkspaceViewKt.onLayoutValueChanged(model, (androidx.compose.ui.geometry.Size) obj);
        }
    }
}
