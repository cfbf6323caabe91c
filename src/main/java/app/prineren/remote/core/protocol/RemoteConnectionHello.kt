/*
 * Handshake message that encodeHello serializes; only role and token are required, and
 * protocolVersion defaults to 1.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

@Serializable
data class RemoteConnectionHello(
    val role: String,
    val token: String,
    val deviceName: String? = null,
    val viewportWidth: Double? = null,
    val viewportHeight: Double? = null,
    val pinId: String? = null,
    val protocolVersion: Int = 1,
)
