/*
 * Carries one listen session's state (identity, listening flag, clock text, transcript entries,
 * partial texts and cards) as a serializable value.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * Decoding fails without pinId, appName and title, while other fields fall back to their defaults
 * when absent.
 */
@Serializable
data class RemoteListenSessionSummary(
    val pinId: String,
    val isStandalone: Boolean = false,
    val appName: String,
    val title: String,
    val isListening: Boolean = false,
    val elapsedClockText: String = "00:00",
    val statusBanner: String = "",
    val entries: List<RemoteListenTranscriptItem> = emptyList(),
    val activeWindowPartial: String? = null,
    val activeMicPartial: String? = null,
    val cards: List<RemoteListenCardItem> = emptyList(),
)
