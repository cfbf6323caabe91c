/*
 * Thrown when a frame's declared length exceeds the decoder's size cap.
 */
package app.prineren.remote.core.protocol

class RemoteFrameDecodeException(message: String) : IllegalStateException(message)
