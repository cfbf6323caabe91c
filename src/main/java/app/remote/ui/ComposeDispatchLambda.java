/*
 * Draws one of three composables, chosen by kind: 0 calls PinComposablesKt.separatorLine, 1 calls
 * PinComposablesKt.workbenchScreen, and any other value calls StatusIndicator (the workbench's backdrop).
 * Each call gets hasPin, the composer and index | 1 passed through M.d_2.b0.
 */
package app.remote.ui;

import app.ui.effects.PrineRenColors;
import ren.onekb.openuu.OpenUUViewModel;

public final class ComposeDispatchLambda implements S1.e_2 { public final int kind; public final Object target; public final boolean hasPin; public final int index;

    public ComposeDispatchLambda(Object target, boolean flag, int index, int kind) { this.kind = kind; this.target = target; this.hasPin = flag; this.index = index; }
    /**
     * This constructor fixes kind at 0, so it always builds a separatorLine lambda with config as
     * target.
     */
    public ComposeDispatchLambda(boolean flag, PrineRenColors config, int index) { this.kind = 0; this.hasPin = flag; this.target = config; this.index = index; }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ((Integer)changed).intValue();
        // the type of target depends on kind
        switch (kind) {
            case 0 -> {
            int updatedChanged = M.d_2.b0(index | 1);
            // target must be a PrineRenColors for kind 0; any other type throws ClassCastException
            // at this cast.
            PinComposablesKt.separatorLine(hasPin, (PrineRenColors) target, (M.m_2) composer, updatedChanged);
            return F1.z_2.a;
            }
            case 1 -> {
            int updatedChanged = M.d_2.b0(index | 1);
            // For kind 1, target must be an OpenUUViewModel.
            PinComposablesKt.workbenchScreen((OpenUUViewModel) target, hasPin, (M.m_2) composer, updatedChanged);
            return F1.z_2.a;
            }
            // Every kind other than 0 and 1, negatives included, ends here, so target must then be
            // a Y.q_2.
            default -> {
            int updatedChanged = M.d_2.b0(index | 1);
            WorkbenchContentKt.StatusIndicator((Y.q_2) target, hasPin, (M.m_2) composer, updatedChanged);
            return F1.z_2.a;
            }
        }
    }
}
