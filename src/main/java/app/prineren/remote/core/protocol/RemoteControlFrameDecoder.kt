/*
 * Splits a byte stream into length-prefixed frames. Each append adds the chunk to a buffer,
 * returns every complete payload in order and keeps leftover bytes for later calls, so one
 * instance should be fed one stream in sequence.
 */
package app.prineren.remote.core.protocol

import java.io.ByteArrayOutputStream

class RemoteControlFrameDecoder {
    private val acc = ByteArrayOutputStream()

    fun append(chunk: ByteArray, count: Int = chunk.size): List<ByteArray> {
        if (count > 0) {
            acc.write(chunk, 0, count)
        }
        val data = acc.toByteArray()
        var offset = 0
        val frames = mutableListOf<ByteArray>()

        while (data.size - offset >= 4) {
            // The length is read as a Long so that a header with the top bit set stays positive
            // and is caught by the cap instead of turning negative.
            val length =
                ((data[offset].toLong() and 0xFF) shl 24) or
                    ((data[offset + 1].toLong() and 0xFF) shl 16) or
                    ((data[offset + 2].toLong() and 0xFF) shl 8) or
                    (data[offset + 3].toLong() and 0xFF)
            if (length > RemoteControlFrameCodec.MAX_FRAME_BYTES) {
                // Everything buffered is dropped before throwing, including frames already parsed
                // in this call.
                acc.reset()
                throw RemoteFrameDecodeException("Control payload exceeds cap: $length")
            }
            val need = 4 + length.toInt()
            if (data.size - offset < need) {
                break
            }
            offset += 4
            frames.add(data.copyOfRange(offset, offset + length.toInt()))
            offset += length.toInt()
        }

        // Keep any incomplete trailing frame for the next call.
        acc.reset()
        if (offset < data.size) {
            acc.write(data, offset, data.size - offset)
        }
        return frames
    }
}
