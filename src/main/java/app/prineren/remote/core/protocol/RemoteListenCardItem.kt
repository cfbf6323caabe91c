/*
 * An immutable serializable record of one card's question, Markdown answer and streaming flag.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires all five fields.
 */
@Serializable
data class RemoteListenCardItem(
    val id: String,
    val questionSummary: String,
    val markdownAnswer: String,
    val providerLabel: String,
    val isStreaming: Boolean,
)
