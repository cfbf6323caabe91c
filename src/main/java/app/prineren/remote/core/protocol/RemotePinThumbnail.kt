package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * A pin's thumbnail as base64-encoded image data with its dimensions.
 */
@Serializable
data class RemotePinThumbnail(
    val pinId: String,
    val imageBase64: String,
    val width: Int,
    val height: Int,
    val updatedAtMs: Long = 0L,
)
