/*
 * Routes a one-argument call to one of five handlers by kind, casting both the stored target and
 * the argument to the types that handler takes. Kinds 0 and 1 unbox a Boolean, kinds 2 and 3 pass
 * objects through, and any kind above 3 unboxes a Float for an M.c0_2 target.
 */
package ren.onekb.openuu;

import S1.c_2;

import android.app.Activity;


public final class SwitchableFunction implements c_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final Object target;

    public SwitchableFunction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                boolean booleanValue = (Boolean) obj;
                // Here target is itself a c_2, the type this class implements, so one instance of
                // this class can serve as the target of another.
                return RemoteWorkspaceViewKt.forwardCanvasToggle((c_2) this.target, booleanValue);
            case 1:
                boolean booleanValue2 = (Boolean) obj;
                return RemoteWorkspaceViewKt.invokeOnToggle((S1.a_2) this.target, booleanValue2);
            case 2:
                return RemoteWorkspaceViewKt.onActivityEffect((Activity) this.target, (androidx.compose.runtime.DisposableEffectScope) obj);
            case 3:
                return RemoteWorkspaceViewKt.onStyledDraw((app.ui.effects.PrineRenColors) this.target, (androidx.compose.ui.graphics.drawscope.DrawScope) obj);
            default:
                float floatValue = (Float) obj;
                return RemoteWorkspaceViewKt.onFloatStateChange((M.c0_2) this.target, floatValue);
        }
    }
}
