/*
 * Maps each media frame kind to its one-byte wire tag; fromByte returns null for any byte not
 * listed.
 */
package app.prineren.remote.core.protocol

enum class RemoteMediaFrameType(val byteValue: Byte) {
    SPS_PPS(0x01),
    IDR_KEYFRAME(0x02),
    P_FRAME(0x03),
    AUDIO_AAC(0x04),
    CURSOR_UPDATE(0x05);

    companion object {
        fun fromByte(value: Byte): RemoteMediaFrameType? = entries.firstOrNull { it.byteValue == value }
    }
}
