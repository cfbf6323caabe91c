/*
 * A suspend-style block that requests the camera permission when the given permission state
 * reports it is missing. create builds a fresh instance bound to the same host and state with a
 * new continuation, and invoke runs invokeSuspend on that copy directly. The body has no
 * suspension point, so each run finishes in one pass and returns F1.z_2.a.
 */
package app.remote.ui;

import android.Manifest;

public final class CameraPermissionCheck extends L1.i_2 implements S1.e_2 {
    public final d.i_2 host;
    public final M.f0_2 permissionState;

    public CameraPermissionCheck(d.i_2 host, M.f0_2 permissionState, J1.d_2 continuation) {
        super(2, continuation);
        this.host = host;
        this.permissionState = permissionState;
    }

    @Override
    public final J1.d_2 create(Object coroutineScope, J1.d_2 continuation) {
        J1.d_2 cameraPermissionCheck = new CameraPermissionCheck(
                host,
                permissionState,
                continuation
        );
        return cameraPermissionCheck;
    }


    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        ((CameraPermissionCheck) create(
                (d2.u_2) coroutineScope,
                (J1.d_2) continuation)
        ).invokeSuspend(F1.z_2.a);
        return F1.z_2.a;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        K1.a_2 suspended = K1.a_2.COROUTINE_SUSPENDED;
        p0.c_2.v(result);
        // The CAMERA permission string is passed to host.v0 only when p0.c_2.c(permissionState)
        // returns false; a true result makes the run a no-op.
        boolean granted = p0.c_2.c(permissionState);
        if (!granted) {
            host.v0(Manifest.permission.CAMERA);
        }

        return F1.z_2.a;
    }
}
