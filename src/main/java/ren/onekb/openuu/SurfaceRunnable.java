/*
 * Runnable that pairs a decoder with a Surface. When run, kind 0 attaches the surface and any
 * other kind detaches it.
 */
package ren.onekb.openuu;

import android.view.Surface;

public final class SurfaceRunnable implements Runnable {
    // Selects which task run() executes.
    public final int kind;
    public final VideoDecoderSurface decoder;
    public final Surface surface;

    /**
     * Both directions share one class, so a caller can post the attach and the detach with the
     * same surface reference; the order they run in depends on the order they are posted.
     */
    public SurfaceRunnable(VideoDecoderSurface videoDecoderSurface, Surface surface, int i) {
        this.kind = i;
        this.decoder = videoDecoderSurface;
        this.surface = surface;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoDecoderSurface.attachSurface(this.decoder, this.surface);
                return;
            default:
                VideoDecoderSurface.detachSurface(this.decoder, this.surface);
                return;
        }
    }
}
