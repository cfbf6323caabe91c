/*
 * Describes a fixed 18-byte big-endian media frame header: type byte, flags byte, 32-bit seq,
 * 64-bit ptsUs and 32-bit payload length. decode reverses encode for values in range, and pack
 * puts an encoded header in front of a payload. decode returns null rather than throwing when the
 * input is short, the type is unknown or the length is too large.
 */
package app.prineren.remote.core.protocol

data class RemoteMediaFrameHeader(
    val type: RemoteMediaFrameType,
    val flags: Int = 0,
    val seq: Long,
    val ptsUs: Long,
    val payloadLength: Int,
) {
    fun encode(): ByteArray {
        val buffer = ByteArray(BYTE_SIZE)
        buffer[0] = type.byteValue
        buffer[1] = (flags and 0xFF).toByte()
        // Only the low 32 bits of seq and the low 8 bits of flags are written, so larger values
        // decode back as different numbers.
        writeUInt32BE(buffer, 2, seq)
        writeUInt64BE(buffer, 6, ptsUs)
        writeUInt32BE(buffer, 14, payloadLength.toLong())
        return buffer
    }

    companion object {
        const val BYTE_SIZE = 18
        /**
         * 8,388,608 bytes is 8 MiB; decode and RemoteMediaFrameDecoder both reject longer
         * payloads.
         */
        const val MAX_PAYLOAD_BYTES = 8_388_608

        fun decode(bytes: ByteArray, offset: Int = 0): RemoteMediaFrameHeader? {
            if (bytes.size - offset < BYTE_SIZE) return null
            val type = RemoteMediaFrameType.fromByte(bytes[offset]) ?: return null
            val seq = readUInt32BE(bytes, offset + 2)
            val ptsUs = readUInt64BE(bytes, offset + 6)
            val payloadLength = readUInt32BE(bytes, offset + 14)
            if (payloadLength > MAX_PAYLOAD_BYTES.toLong()) return null
            return RemoteMediaFrameHeader(
                type = type,
                flags = bytes[offset + 1].toInt() and 0xFF,
                seq = seq,
                ptsUs = ptsUs,
                payloadLength = payloadLength.toInt(),
            )
        }

        fun pack(type: RemoteMediaFrameType, flags: Int = 0, seq: Long, ptsUs: Long, payload: ByteArray): ByteArray {
            val header = RemoteMediaFrameHeader(type, flags, seq, ptsUs, payload.size).encode()
            return ByteArray(header.size + payload.size).also {
                System.arraycopy(header, 0, it, 0, header.size)
                System.arraycopy(payload, 0, it, header.size, payload.size)
            }
        }

        private fun writeUInt32BE(buf: ByteArray, off: Int, v: Long) {
            buf[off] = ((v ushr 24) and 0xFF).toByte()
            buf[off + 1] = ((v ushr 16) and 0xFF).toByte()
            buf[off + 2] = ((v ushr 8) and 0xFF).toByte()
            buf[off + 3] = (v and 0xFF).toByte()
        }

        private fun writeUInt64BE(buf: ByteArray, off: Int, v: Long) {
            for (i in 0 until 8) buf[off + i] = ((v ushr ((7 - i) * 8)) and 0xFF).toByte()
        }

        /**
         * Each byte is masked with 0xFF before shifting so that negative Byte values don't
         * sign-extend: FF FF FF FF reads as 4294967295, not -1.
         */
        private fun readUInt32BE(buf: ByteArray, off: Int): Long =
            ((buf[off].toLong() and 0xFF) shl 24) or
                ((buf[off + 1].toLong() and 0xFF) shl 16) or
                ((buf[off + 2].toLong() and 0xFF) shl 8) or
                (buf[off + 3].toLong() and 0xFF)

        private fun readUInt64BE(buf: ByteArray, off: Int): Long {
            var v = 0L
            // All 64 bits go into a signed Long, so a ptsUs with the top bit set comes back
            // negative.
            for (i in 0 until 8) v = (v shl 8) or (buf[off + i].toLong() and 0xFF)
            return v
        }
    }
}
