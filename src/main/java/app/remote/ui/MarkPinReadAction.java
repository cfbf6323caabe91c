/*
 * Marks every entry of one pin as read: invoke takes the id of the captured summary and passes it
 * to markPinAllRead on the view model.
 */
package app.remote.ui;

import app.prineren.remote.core.protocol.CompanionPinSummary;

import ren.onekb.openuu.OpenUUViewModel;

public final class MarkPinReadAction implements S1.a_2 {
    public final OpenUUViewModel viewModel;
    public final CompanionPinSummary summary;
    public final int kind;

    public MarkPinReadAction(OpenUUViewModel viewModel,
                             CompanionPinSummary summary, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.summary = summary;
    }

    @Override
    public final Object invoke() {
        // Kind 0, kind 1 and every other kind take the same path, so the kind does not change what
        // is called.
        switch (kind) {
            case 0:
            default:
                OpenUUViewModel vm = this.viewModel;
                CompanionPinSummary s = this.summary;
                String pinId = s.getId();
                vm.markPinAllRead(pinId);
                return F1.z_2.a;
            case 1:
                OpenUUViewModel vm2 = this.viewModel;
                CompanionPinSummary s2 = this.summary;
                String pinId2 = s2.getId();
                vm2.markPinAllRead(pinId2);
                return F1.z_2.a;
        }
    }
}
