package ren.onekb.openuu

/**
 * Callback interface invoked by the native layer.
 */
interface NativeCallbackListener {
    /** Video frame from the native layer. */
    fun onVideo(width: Int, height: Int, stride: Int, timestampUs: Long, format: Int, flags: Int, data: ByteArray)

    /** Audio chunk from the native layer. */
    fun onAudio(channels: Int, sampleRate: Int, bitsPerSample: Int, frames: Int, timestampUs: Long, data: ByteArray)

    /** Control event from the remote side. */
    fun onControl(message: String)

    /** Session status transition. */
    fun onStatus(status: String)

    /** Direct probe result. */
    fun onProbeResult(result: String)

    fun onDiagResult(json: String) {}
    fun onDiagProgress(step: String) {}
}
