/*
 * Keeps OpenUUViewModel's video surface in step with a SurfaceHolder's lifecycle: creation and
 * every later change attach the holder's Surface, and destruction detaches it.
 */
package ren.onekb.openuu

import android.view.SurfaceHolder

/** Forwards [android.view.SurfaceHolder] callbacks to [OpenUUViewModel]. */
class VideoSurfaceHolderCallback(
    private val viewModel: OpenUUViewModel
) : SurfaceHolder.Callback {
    /**
     * Android calls this after surfaceCreated as well, so the same Surface is attached more than
     * once.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        viewModel.attachVideoSurface(holder.surface)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        viewModel.attachVideoSurface(holder.surface)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        viewModel.detachVideoSurface(holder.surface)
    }
}
