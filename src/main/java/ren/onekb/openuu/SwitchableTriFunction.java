/*
 * Routes a three-argument call to one of two handlers chosen by kind. Kind 0 reads the arguments
 * as a c_2 and two Floats for a b_2 target. Any other kind reads them as two Strings and a
 * ConnectionMode for an OpenUUViewModel target.
 */
package ren.onekb.openuu;

import e0.c_2;

import y1.b_2;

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
                c_2 colorValue = (c_2) obj;
                // Unboxing throws NullPointerException for a null and ClassCastException for any
                // other boxed number, such as a Double.
                float floatValue = (Float) obj2;
                float floatValue2 = (Float) obj3;
                return RemoteWorkspaceViewKt$RemoteVideoCanvas$4$8$1.onCanvasHandleGesture((b_2) this.target, colorValue, floatValue, floatValue2);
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
