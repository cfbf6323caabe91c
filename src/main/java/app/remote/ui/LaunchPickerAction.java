/*
 * Calls the captured launcher's v0 with a value chosen by kind: a fixed diagnostics file name for
 * 0, the any-image type for 1, and the camera permission name for every other kind.
 */
package app.remote.ui;

public final class LaunchPickerAction implements S1.a_2 {
    public final d.i_2 launcher;
    public final int kind;

    public LaunchPickerAction(d.i_2 launcher, int kind) {
        this.kind = kind;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.launcher.v0("Tally-Diagnostics.txt");
                return F1.z_2.a;
            case 1:
                this.launcher.v0("image/*");
                return F1.z_2.a;
            default:
                this.launcher.v0("android.permission.CAMERA");
                return F1.z_2.a;
        }
    }
}
