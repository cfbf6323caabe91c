package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * One transcript item for a Listen session, serialized as JSON with these
 * field names and types.
 */
@Serializable
data class RemoteListenTranscriptItem(
    val id: String,
    val speaker: String,
    val text: String,
    val isFinal: Boolean,
    val elapsedSeconds: Double,
)
