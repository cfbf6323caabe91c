/*
 * Runnable that performs one of four actions on its target, chosen by kind. Kinds 0 to 2 start,
 * stop or release a VideoDecoderSurface, and any other kind shows the keyboard for a
 * DirectRemoteImeEditText.
 */
package ren.onekb.openuu;

public final class SwitchableTaskRunnable implements Runnable {
    // Selects which task run() executes.
    public final int kind;
    public final Object target;

    public SwitchableTaskRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoDecoderSurface.startDecoding((VideoDecoderSurface) this.target);
                return;
            case 1:
                VideoDecoderSurface.stopDecoding((VideoDecoderSurface) this.target);
                return;
            case 2:
                VideoDecoderSurface.releaseDecoder((VideoDecoderSurface) this.target);
                return;
            // Target is an Object, so passing a VideoDecoderSurface with kind 3 compiles but
            // throws ClassCastException when run.
            default:
                RemoteWorkspaceViewKt.showImeKeyboard((DirectRemoteImeEditText) this.target);
                return;
        }
    }
}
