/*
 * Runnable that carries a target and a long time. When run, it hands both to onImeDelay for kind
 * 0, or to VideoDecoderSurface.onScheduledFrame for any other kind.
 */
package ren.onekb.openuu;

public final class SwitchableRunnable implements Runnable {
    // Selects which task run() executes.
    public final int kind;
    public final Object target;
    public final long time;

    /**
     * Time is captured once, so a late run() still passes this value.
     */
    public SwitchableRunnable(int i, long j, Object obj) {
        this.kind = i;
        this.target = obj;
        this.time = j;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RemoteWorkspaceViewKt.onImeDelay((DirectRemoteImeEditText) this.target, time);
                return;
            default:
                VideoDecoderSurface.onScheduledFrame((VideoDecoderSurface) this.target, time);
                return;
        }
    }
}
