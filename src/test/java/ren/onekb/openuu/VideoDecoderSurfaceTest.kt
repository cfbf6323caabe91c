/*
 * Drives VideoDecoderSurface directly with a copying fake AVC decoder and records its callbacks in
 * a blocking queue, so each step can wait up to 5 s for the next event. The expected order is:
 * attach, keyframe request, frames, first picture, then a stream reset whose new generation fails
 * and asks for a keyframe again.
 */
package ren.onekb.openuu

import android.graphics.SurfaceTexture
import android.view.Surface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoDecoderSurfaceTest {
    private val events = LinkedBlockingQueue<String>()
    private val stages = CopyOnWriteArrayList<String>()

    @After
    fun clear() = ShadowMediaCodec.clearCodecs()

    private fun next(): String? = events.poll(5, TimeUnit.SECONDS)

    @Test
    fun waitsForKeyframeDrawsFirstPictureAndReportsHevcFailure() {
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { input, output -> output.put(input) })
        val decoder = VideoDecoderSurface(
            false, { stages += it }, { false }, {}, {},
            onFirstPicture = { events += "first $it" },
            onDecoderFailure = { events += "failed $it" },
            onKeyframeNeeded = { events += "keyframe" },
        )
        val frame = byteArrayOf(0, 0, 0, 1, 0x65, 1)
        // Attaching a surface asks for a keyframe before any frame is sent.
        decoder.attachSurface(Surface(SurfaceTexture(0)))
        assertEquals("keyframe", next())
        decoder.submitFrame(0, 0, 0, 640, 480, frame)
        // The first argument is the stream generation; both frames are on generation 0, and the
        // first picture is reported for it.
        decoder.submitFrame(0, 1, 33_333, 640, 480, frame)
        assertEquals("first 0", next())

        // resetStream starts generation 1. The next frame, on that generation, brings a failure
        // reported for 1, a new keyframe request and the recovering stage.
        val gen = decoder.resetStream()
        assertEquals(1L, gen)
        decoder.submitFrame(1, 1, 66_666, 640, 480, frame)
        assertEquals("failed 1", next())
        assertEquals("keyframe", next())
        assertTrue(stages.contains("ws.video_recovering"))
        decoder.release()
    }
}
