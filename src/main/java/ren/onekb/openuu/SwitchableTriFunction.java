/*
 * Routes a three-argument call to one of two handlers chosen by kind. Kind 0 reads the arguments
 * as an Offset and two Floats for an InertialScroll target. Any other kind reads them as two Strings and a
 * ConnectionMode for an OpenUUViewModel target.
 */
package ren.onekb.openuu;

import androidx.compose.ui.geometry.Offset;

import scroll.InertialScroll;

public final class SwitchableTriFunction implements S1.f_2 {
    // Selects which callback invoke() runs.
    public final int kind;
    public final Object target;

    public SwitchableTriFunction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                Offset colorValue = (Offset) obj;
                // Unboxing throws NullPointerException for a null and ClassCastException for any
                // other boxed number, such as a Double.
                float floatValue = (Float) obj2;
                float floatValue2 = (Float) obj3;
                return RemoteWorkspaceViewKt.onCanvasHandleGesture((InertialScroll) this.target, colorValue, floatValue, floatValue2);
            default:
                String str = (String) obj;
                String str2 = (String) obj2;
                ConnectionMode connectionMode = (ConnectionMode) obj3;
                return RemoteWorkspaceViewKt.onConnectRequest(
                        (OpenUUViewModel) this.target,
                        str,
                        str2,
                        connectionMode);
        }
    }
}
