/*
 * Reassembles media frames from a byte stream that may arrive in arbitrary chunks. Each append
 * adds bytes to an internal buffer and removes every complete frame (header plus payload). Any
 * trailing partial frame stays in the buffer for the next call. The payload cap and header parsing
 * come from RemoteMediaFrameHeader.
 */
package app.prineren.remote.core.protocol

import java.io.ByteArrayOutputStream

class RemoteMediaFrameDecoder {
    private val buffer = ByteArrayOutputStream()

    fun append(bytes: ByteArray, length: Int = bytes.size): List<DecodedMediaFrame> {
        if (length > 0) buffer.write(bytes, 0, length)
        val frames = mutableListOf<DecodedMediaFrame>()
        var input = buffer.toByteArray()
        var offset = 0
        while (input.size - offset >= RemoteMediaFrameHeader.BYTE_SIZE) {
            val typeByte = input[offset]
            if (RemoteMediaFrameType.fromByte(typeByte) == null) {
                // Resetting throws away every pending byte, so after this exception the next
                // append must start at a frame boundary.
                buffer.reset()
                throw RemoteFrameDecodeException("Invalid media frame type byte: $typeByte")
            }
            // The payload length is read as big-endian unsigned 32 bits from bytes 14 to 17 before
            // the payload has arrived, so an oversized length is rejected early. For example, 00
            // 00 01 00 gives 256, so the whole frame needs 274 bytes.
            val payloadLength = ((input[offset + 14].toLong() and 0xFFL) shl 24) or
                ((input[offset + 15].toLong() and 0xFFL) shl 16) or
                ((input[offset + 16].toLong() and 0xFFL) shl 8) or
                (input[offset + 17].toLong() and 0xFFL)
            if (payloadLength > RemoteMediaFrameHeader.MAX_PAYLOAD_BYTES) {
                buffer.reset()
                throw RemoteFrameDecodeException("Media payload exceeds cap: $payloadLength")
            }
            val frameLength = RemoteMediaFrameHeader.BYTE_SIZE + payloadLength.toInt()
            if (input.size - offset < frameLength) break
            val header = RemoteMediaFrameHeader.decode(input, offset)
                ?: throw RemoteFrameDecodeException("Malformed media header")
            frames += DecodedMediaFrame(
                header = header,
                payload = input.copyOfRange(
                    offset + RemoteMediaFrameHeader.BYTE_SIZE,
                    offset + RemoteMediaFrameHeader.BYTE_SIZE + header.payloadLength,
                ),
            )
            offset += frameLength
        }
        buffer.reset()
        if (offset < input.size) buffer.write(input, offset, input.size - offset)
        return frames
    }
}
