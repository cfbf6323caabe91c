/*
 * Replays one of two rendering calls with captured arguments, and the constructor fixes which.
 * Index 0 stores a PrineRenCandidateWindow and a String extra, then calls
 * PinComposablesKt.candidateWindowRow with the low flag bit set. Index 1 stores an OpenUUViewModel
 * and an action extra, then returns the result of RemoteWorkspaceViewKt.candidateWindowPanel with
 * the raw flags and the caller's integer.
 */
package app.remote.ui;

import ren.onekb.openuu.PrineRenCandidateWindow;
import ren.onekb.openuu.OpenUUViewModel;
import ren.onekb.openuu.RemoteWorkspaceViewKt;

public final class CandidateWindowWrapper implements S1.e_2 {
    public final S1.a_2 action;
    public final int changedFlags;
    public final int index;
    /**
     * Holds a PrineRenCandidateWindow when index is 0 and an OpenUUViewModel otherwise, and invoke
     * casts it to match.
     */
    public final Object window;
    public final int row;
    public final boolean selected;
    public final Object extra;

    public CandidateWindowWrapper(PrineRenCandidateWindow window, int row, String extra, boolean selected, S1.a_2 action, int flags) {
        this.index = 0;
        this.window = window;
        this.row = row;
        this.extra = extra;
        this.selected = selected;
        this.action = action;
        this.changedFlags = flags;
    }

    public CandidateWindowWrapper(OpenUUViewModel window, S1.a_2 action, S1.a_2 extra, boolean selected, int row, int flags) {
        this.index = 1;
        this.window = window;
        this.action = action;
        this.extra = extra;
        this.selected = selected;
        this.row = row;
        this.changedFlags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.index) {
            case 0: {
                M.m_2 composer2 = (M.m_2) composer;
                ((Integer) changed).intValue();
                int flags = M.d_2.b0(this.changedFlags | 1);
                PinComposablesKt.candidateWindowRow((PrineRenCandidateWindow) this.window, this.row, (String) this.extra, this.selected, this.action, composer2, flags);
                return F1.z_2.a;
            }
            default: {
                M.m_2 composer3 = (M.m_2) composer;
                int changed2 = ((Integer) changed).intValue();
                // For index 1, the stored row value is passed as the offset argument of
                // candidateWindowPanel.
                int offset = this.row;
                int flags = this.changedFlags;
                return RemoteWorkspaceViewKt.candidateWindowPanel((OpenUUViewModel) this.window, this.action, (S1.a_2) this.extra, this.selected, offset, flags, composer3, changed2);
            }
        }
    }
}
