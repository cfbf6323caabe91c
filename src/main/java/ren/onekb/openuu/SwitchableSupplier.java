/*
 * Bundles three no-argument callbacks in one class. The kind fixed at construction picks which
 * static handler invoke() forwards to, and target is cast to that handler's type on each call.
 */
package ren.onekb.openuu;

import android.content.SharedPreferences;

import scroll.InertialScroll;

public final class SwitchableSupplier implements S1.a_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    /**
     * Target is cast on every call, so a target that does not match kind fails with
     * ClassCastException in invoke(), not in the constructor.
     */
    public final Object target;

    public SwitchableSupplier(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RemoteWorkspaceViewKt.onCanvasHandlePrimary((InertialScroll) this.target);
            case 1:
                return RemoteWorkspaceViewKt.onCanvasHandleSecondary((InertialScroll) this.target);
            default:
                return RemoteWorkspaceViewKt.onPreferencesAction((SharedPreferences) this.target);
        }
    }
}
