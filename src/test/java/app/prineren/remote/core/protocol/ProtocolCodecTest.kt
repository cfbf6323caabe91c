/*
 * Checks the remote protocol codecs: framed control messages, media frames behind a packed header,
 * and the pair link. Both decoders are fed a stream cut at an arbitrary byte; they must buffer the
 * first piece and return nothing, then return whole frames once the rest arrives, and throw
 * RemoteFrameDecodeException on input they refuse.
 */
package app.prineren.remote.core.protocol

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProtocolCodecTest {
    @Test
    fun controlFramesSurviveChunkingAndOversizeIsRejected() {
        val message = RemoteControlClientMessage(type = "tap", nx = 0.25, ny = 0.75, clickCount = 2)
        // A JSON control message followed by an empty payload, so the decoder must also yield a
        // zero-length frame.
        val frame = RemoteControlFrameCodec.encodeClientMessage(message) + RemoteControlFrameCodec.encodePayload(ByteArray(0))
        val decoder = RemoteControlFrameDecoder()
        // Three bytes are not yet a whole frame, so nothing comes out.
        assertTrue(decoder.append(frame.copyOfRange(0, 3)).isEmpty())
        val frames = decoder.append(frame.copyOfRange(3, frame.size))
        assertEquals(2, frames.size)
        assertEquals(message, RemoteControlFrameCodec.json.decodeFromString(RemoteControlClientMessage.serializer(), frames[0].decodeToString()))
        assertEquals(0, frames[1].size)
        // The same decoder must throw on these four bytes, the oversize case this test names.
        val oversize = byteArrayOf(0, 0x20, 0, 1)
        assertTrue(runCatching { decoder.append(oversize) }.exceptionOrNull() is RemoteFrameDecodeException)
    }

    @Test
    fun mediaFramesReassembleAndBadTypeIsRejected() {
        val payload = ByteArray(300) { it.toByte() }
        val packed = RemoteMediaFrameHeader.pack(RemoteMediaFrameType.IDR_KEYFRAME, 1, 7, 1_000_000, payload)
        val decoder = RemoteMediaFrameDecoder()
        assertTrue(decoder.append(packed.copyOfRange(0, 100)).isEmpty())
        val frames = decoder.append(packed.copyOfRange(100, packed.size))
        // Type, the three numbers and the payload length 300 all come back in the decoded header.
        assertEquals(RemoteMediaFrameHeader(RemoteMediaFrameType.IDR_KEYFRAME, 1, 7, 1_000_000, 300), frames.single().header)
        assertTrue(frames.single().payload.contentEquals(payload))
        // A 10-byte prefix gives null rather than an exception.
        assertNull(RemoteMediaFrameHeader.decode(packed.copyOfRange(0, 10)))
        // Only the first byte of a valid packet is overwritten, and a fresh decoder must throw on
        // it.
        val bad = packed.copyOf().also { it[0] = 0x09 }
        assertTrue(runCatching { RemoteMediaFrameDecoder().append(bad) }.exceptionOrNull() is RemoteFrameDecodeException)
    }

    @Test
    fun pairUriRoundTripsAndRejectsBadLinks() {
        val pair = RemotePairUri("192.168.1.10", null, 8443, 0, "ABCDEF", "to ken")
        // Build then parse returns the same values, except the fingerprint comes back lower-case;
        // the space in "to ken" survives.
        assertEquals(pair.copy(fingerprintSha256 = "abcdef"), RemotePairUri.parse(pair.build()))
        // Port 0, a "connect" host instead of "pair", and a missing token each make parse return
        // null.
        assertNull(RemotePairUri.parse("prineren://pair?port=0&fp=ab&token=t"))
        assertNull(RemotePairUri.parse("prineren://connect?port=1&fp=ab&token=t"))
        assertNull(RemotePairUri.parse("prineren://pair?port=1&fp=ab"))
    }
}
