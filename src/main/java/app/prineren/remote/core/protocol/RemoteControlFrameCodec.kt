/*
 * Turns messages into frames by encoding them as UTF-8 JSON and prepending the payload length as
 * four big-endian bytes. The hello goes through its own Json that writes default values, so
 * protocolVersion is always sent, while other messages omit defaults and nulls.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object RemoteControlFrameCodec {
    /**
     * 2 MiB payload cap, checked only by the decoder on incoming lengths and never when encoding.
     */
    const val MAX_FRAME_BYTES = 2_097_152

    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = false
        explicitNulls = false
    }

    val helloJson = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    fun encodeHello(hello: RemoteConnectionHello): ByteArray {
        val payload = helloJson.encodeToString(RemoteConnectionHello.serializer(), hello)
            .toByteArray(Charsets.UTF_8)
        return encodePayload(payload)
    }

    inline fun <reified T> encodeJson(obj: T): ByteArray {
        val payload = json.encodeToString(obj).toByteArray(Charsets.UTF_8)
        return encodePayload(payload)
    }

    /** Prefixes the payload with its length as a 4-byte big-endian integer. */
    fun encodePayload(payload: ByteArray): ByteArray {
        val frame = ByteArray(4 + payload.size)
        val size = payload.size
        // A 300-byte payload gives the header bytes 0, 0, 1, 44.
        frame[0] = ((size ushr 24) and 0xFF).toByte()
        frame[1] = ((size ushr 16) and 0xFF).toByte()
        frame[2] = ((size ushr 8) and 0xFF).toByte()
        frame[3] = (size and 0xFF).toByte()
        payload.copyInto(frame, destinationOffset = 4)
        return frame
    }

    fun encodeClientMessage(message: RemoteControlClientMessage): ByteArray =
        encodeJson(message)
}
