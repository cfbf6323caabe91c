/*
 * Decodes one window's video stream (codec 0 H.264, 1 HEVC; flags bit 0 marks a keyframe) with
 * MediaCodec onto the Surface the canvas hands it. All codec work runs on the decoder's own handler
 * thread; surface binding is posted as SurfaceRunnable, and the companion's statics are what the
 * posted tasks and the Java task runnables run. After each reset, input waits for a
 * keyframe, and resetStream starts a new generation so that callers can drop callbacks of an older
 * stream. The stage, telemetry, first picture, failures and keyframe needs go to the callbacks.
 */
package ren.onekb.openuu

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

/**
 * Public methods only capture state or post work. The decoding happens in the private methods and
 * companion functions that the handler's tasks run, which keeps the MediaCodec calls shown here on
 * one thread.
 */
class VideoDecoderSurface internal constructor(
    private val isPopover: Boolean,
    private val onStage: (String) -> Unit,
    private val hevcSupported: () -> Boolean,
    private val onTelemetry: (VideoTelemetry) -> Unit,
    private val log: (String) -> Unit,
    private val onFirstPicture: (Long) -> Unit = {},
    private val onDecoderFailure: (Long) -> Unit = {},
    private val onKeyframeNeeded: () -> Unit = {},
) {
    // The thread starts at construction and ends through releaseDecoder's quitSafely. Its name
    // tells a popover decoder from the main one.
    private val thread = HandlerThread(if (isPopover) "popover-decoder" else "video-decoder").apply { start() }
    private val handler = Handler(thread.looper)
    private val gate = DecoderInputGate()
    private val info = MediaCodec.BufferInfo()
    private var codec: MediaCodec? = null
    private var surface: Surface? = null
    // This is -1 until the first keyframe sets it, so the first keyframe always counts as a codec
    // change. A value of 1 selects HEVC, and any other value selects H.264.
    private var codecType = -1
    // width and height are the frame sizes the codec was configured with. actualWidth and
    // actualHeight come from the decoder's output format and are reported beside them.
    private var width = 0
    private var height = 0
    private var actualWidth = 0
    private var actualHeight = 0

    // This is volatile because submitFrame reads it on the native callback thread and resetStream
    // increments it on its caller's thread, while decode compares it on the decoder thread.
    @Volatile
    private var generation = 0L
    // stop clears this, so onFirstPicture fires once per codec start.
    private var pictureShown = false
    // This limits onKeyframeNeeded to one call until a frame is queued again or a surface is
    // attached.
    private var keyframeAsked = false
    private var decodedFrames = 0L
    // A value of -1 means no telemetry window is open; the next drain opens one at that frame's
    // timestamp.
    private var windowStartUs = -1L
    private var windowFrames = 0
    private var windowBytes = 0L

    /** Called from the native callback thread; the frame is decoded on the decoder thread. */
    fun submitFrame(codec: Int, flags: Int, timestampUs: Long, width: Int, height: Int, data: ByteArray) {
        // The generation is captured now, not when the task runs, so frames submitted before a
        // resetStream fail the check in decode even though they run after it.
        val gen = generation
        handler.post { decode(gen, codec, flags and 1 != 0, timestampUs, width, height, data) }
    }

    /** Drops the current stream: the codec is stopped and input waits for the next keyframe. */
    fun resetStream(): Long {
        // The returned value is what onFirstPicture and onDecoderFailure later carry for this
        // stream, so callers can match those callbacks to it.
        val gen = ++generation
        handler.post { stopDecoding(this) }
        return gen
    }

    fun attachSurface(surface: Surface?) {
        // Mode 0 is posted for a surface and 1 for null, the same value that detachSurface posts.
        handler.post(SurfaceRunnable(this, surface, if (surface != null) 0 else 1))
    }

    /** Detaches [surface], or whatever surface is bound when it is null. */
    fun detachSurface(surface: Surface?) {
        handler.post(SurfaceRunnable(this, surface, 1))
    }

    fun release() {
        // Tasks posted before this one still run before the thread quits.
        handler.post { releaseDecoder(this) }
    }

    private fun decode(gen: Long, type: Int, keyframe: Boolean, timestampUs: Long, w: Int, h: Int, data: ByteArray) {
        // Stale frames, and frames arriving with no surface, are dropped without asking for a
        // keyframe.
        if (gen != generation || surface == null) return
        // Only a keyframe can (re)start the codec. Example: a running 1920x1080 H.264 codec
        // receiving a 1280x720 keyframe is stopped, and a new one is configured at 1280x720.
        if (keyframe && (type != codecType || w != width || h != height || codec == null)) {
            stop()
            codecType = type
            width = w
            height = h
            start()
        }
        val running = codec
        // A delta frame with no running codec cannot be decoded, so a keyframe is requested.
        if (running == null) {
            askKeyframe()
            return
        }
        val queued = try {
            // Any exception out of the gate call goes through fail, which stops the codec and asks
            // for a keyframe.
            gate.submit(keyframe, { enqueue(running, keyframe, timestampUs, data) }, { drain(timestampUs) })
        } catch (e: Exception) {
            fail("decode: $e")
            return
        }
        if (!queued) {
            // A refused frame asks for a keyframe only while the gate reports it is waiting for
            // one.
            if (gate.waitingForKeyframe) askKeyframe()
            return
        }
        // A queued frame re-arms askKeyframe, so a later gap can request a keyframe again.
        keyframeAsked = false
        windowBytes += data.size
        // Draining runs as a separate task after this one, through onScheduledFrame. windowBytes
        // counts only frames that were queued.
        handler.post { onScheduledFrame(this, timestampUs) }
    }

    private fun enqueue(running: MediaCodec, keyframe: Boolean, timestampUs: Long, data: ByteArray): Boolean {
        // This waits at most 10 ms, since the timeout is in microseconds. A negative index means
        // no input buffer was free, and the frame is not queued.
        val index = running.dequeueInputBuffer(10_000)
        if (index < 0) return false
        running.getInputBuffer(index)!!.apply {
            clear()
            put(data)
        }
        running.queueInputBuffer(index, 0, data.size, timestampUs, if (keyframe) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
        return true
    }

    private fun start() {
        val target = surface ?: return
        val mime = if (codecType == 1) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
        // An HEVC stream on a device without an HEVC decoder goes straight to fail.
        if (codecType == 1 && !hevcSupported()) {
            fail("no HEVC decoder")
            return
        }
        try {
            codec = MediaCodec.createDecoderByType(mime).apply {
                configure(MediaFormat.createVideoFormat(mime, width, height), target, null, 0)
                start()
            }
            log("decoder started $mime ${width}x$height popover=$isPopover")
        } catch (e: Exception) {
            // Clearing codec makes decode see no running codec, so the next keyframe retries
            // start.
            codec = null
            fail("start $mime: $e")
        }
    }

    private fun stop() {
        codec?.let { running ->
            runCatching { running.stop() }
            runCatching { running.release() }
        }
        codec = null
        gate.reset()
        // Clearing these makes a restarted codec report its first picture again and begin a fresh
        // telemetry window.
        pictureShown = false
        windowStartUs = -1L
        windowFrames = 0
        windowBytes = 0L
    }

    private fun drain(timestampUs: Long) {
        val running = codec ?: return
        try {
            while (true) {
                // A zero timeout polls without blocking; the loop releases each ready buffer and
                // ends on INFO_TRY_AGAIN_LATER.
                val index = running.dequeueOutputBuffer(info, 0)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> running.outputFormat.let {
                        actualWidth = it.getInteger(MediaFormat.KEY_WIDTH)
                        actualHeight = it.getInteger(MediaFormat.KEY_HEIGHT)
                    }
                    index >= 0 -> {
                        running.releaseOutputBuffer(index, true)
                        decodedFrames++
                        windowFrames++
                        if (!pictureShown) {
                            pictureShown = true
                            onFirstPicture(generation)
                        }
                    }
                    index == MediaCodec.INFO_TRY_AGAIN_LATER -> break
                }
            }
        } catch (e: Exception) {
            fail("drain: $e")
            return
        }
        // Telemetry is reported once per second of stream time.
        if (windowStartUs < 0) windowStartUs = timestampUs
        // Example: 62 frames and 1_250_000 bytes over 1_033_000 us give fps 62_000_000 / 1_033_000
        // = 60. They give bitrateMbps 10_000_000 / 1_033_000 ≈ 9.68, since bits per microsecond
        // equal megabits per second.
        val spanUs = timestampUs - windowStartUs
        if (spanUs >= 1_000_000L) {
            onTelemetry(
                VideoTelemetry(
                    codec = if (codecType == 1) "HEVC" else "H.264",
                    fps = (windowFrames * 1_000_000L / spanUs).toInt(),
                    bitrateMbps = windowBytes * 8.0 / spanUs,
                    width = width,
                    height = height,
                    actualWidth = actualWidth,
                    actualHeight = actualHeight,
                    decodedFrames = decodedFrames,
                ),
            )
            windowStartUs = timestampUs
            windowFrames = 0
            windowBytes = 0L
        }
    }

    private fun askKeyframe() {
        if (keyframeAsked) return
        keyframeAsked = true
        onKeyframeNeeded()
    }

    private fun fail(reason: String) {
        log("video decoder failed: $reason")
        stop()
        onStage("ws.video_recovering")
        // The failure carries the current generation, so a caller that has reset since can ignore
        // it.
        onDecoderFailure(generation)
        askKeyframe()
    }

    companion object {
        @JvmStatic
        fun attachSurface(decoder: VideoDecoderSurface, surface: Surface?) {
            // This is an identity comparison: rebinding the same Surface keeps the running codec.
            if (decoder.surface === surface) return
            decoder.stop()
            decoder.surface = surface
            // The codec restarts on the next keyframe, drawing to the new surface.
            decoder.keyframeAsked = false
            decoder.askKeyframe()
        }

        @JvmStatic
        fun detachSurface(decoder: VideoDecoderSurface, surface: Surface?) {
            // A null argument detaches whatever is bound. A non-null surface other than the bound
            // one is ignored, so a late detach of an old surface leaves the new one in place.
            if (surface != null && decoder.surface !== surface) return
            decoder.stop()
            decoder.surface = null
        }

        @JvmStatic
        fun startDecoding(decoder: VideoDecoderSurface) = decoder.start()

        @JvmStatic
        fun stopDecoding(decoder: VideoDecoderSurface) = decoder.stop()

        @JvmStatic
        fun releaseDecoder(decoder: VideoDecoderSurface) {
            decoder.stop()
            decoder.surface = null
            // quitSafely lets tasks already due run, then stops the looper; work posted after that
            // is not run.
            decoder.thread.quitSafely()
        }

        @JvmStatic
        fun onScheduledFrame(decoder: VideoDecoderSurface, timestampUs: Long) = decoder.drain(timestampUs)
    }
}
