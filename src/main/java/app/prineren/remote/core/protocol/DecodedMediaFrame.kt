/*
 * Pairs a frame header with its bytes; equals and hashCode compare payload by array identity.
 */
package app.prineren.remote.core.protocol

data class DecodedMediaFrame(
    val header: RemoteMediaFrameHeader,
    val payload: ByteArray
)
