/*
 * Action that moves the animator's scrollOffset to the stored value and marks one pin as selected.
 */
package app.ui.screens;

import app.prineren.remote.core.protocol.CompanionPinSummary;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class SelectPinAction implements Function0 {
    public final PinAnimator animator;
    public final float scale;
    public final ArrayList pins;
    public final M.f0_2 selectedId;
    public final M.f0_2 selectedFlag;

    public SelectPinAction(PinAnimator animator, float scale, ArrayList pins, M.f0_2 selectedId, M.f0_2 selectedFlag) {
        super();
        this.animator = animator;
        this.scale = scale;
        this.pins = pins;
        this.selectedId = selectedId;
        this.selectedFlag = selectedFlag;
    }

    @Override
    public final Object invoke() {
        animator.scrollOffset = scale;
        // The element taken from pins by G1.l_2.I0 must be a CompanionPinSummary; its id is stored
        // before the flag is set to true.
        String id = ((CompanionPinSummary) G1.l_2.I0(pins)).getId();
        selectedId.setValue(id);
        selectedFlag.setValue(Boolean.TRUE);
        // Returns Boolean.TRUE rather than Unit.
        return Boolean.TRUE;
    }
}
