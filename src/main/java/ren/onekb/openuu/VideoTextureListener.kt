/*
 * Only boundSurface carries state between callbacks. Resize and per-frame updates are ignored, so
 * the decoder keeps rendering into the Surface from the last availability callback until the
 * texture is destroyed.
 */
package ren.onekb.openuu

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

/**
 * Binds a [VideoDecoderSurface] to a [TextureView] via a [Surface] created from its `SurfaceTexture`.
 *
 * Each time a `SurfaceTexture` becomes available, a new [Surface] replaces the previous one and is
 * attached to the decoder; when the texture is destroyed, the decoder is detached and the surface released.
 */
class VideoTextureListener(
    private val popDecoder: VideoDecoderSurface
) : TextureView.SurfaceTextureListener {

    /** [Surface] currently attached to the decoder; released when replaced or when the texture is destroyed. */
    private var boundSurface: Surface? = null

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Releases any Surface left from an earlier texture so that at most one wrapper is ever
        // held.
        boundSurface?.release()
        val s = Surface(surface)
        boundSurface = s
        popDecoder.attachSurface(s)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Keep the bound Surface; nothing to re-bind on resize.
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The decoder is detached before the Surface is released, so it never holds a Surface that
        // has already been released.
        popDecoder.attachSurface(null)
        boundSurface?.release()
        boundSurface = null
        // Returning true lets the TextureView release the SurfaceTexture itself, because nothing
        // here uses it afterwards.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Nothing to do per frame.
    }
}
