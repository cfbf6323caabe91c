/*
 * Bundles an optional active listen pin id, listen session summaries and a string-keyed map of
 * listen settings into one serializable payload.
 */
package ren.onekb.openuu

import app.prineren.remote.core.protocol.RemoteListenSessionSummary
import kotlinx.serialization.Serializable

/**
 * With defaults, an empty object decodes to no active pin, no sessions and no settings.
 */
@Serializable
data class PrineRenListenStatePayload(
    val activeListenPinId: String? = null,
    val listenSessions: List<RemoteListenSessionSummary> = emptyList(),
    val listenMeta: Map<String, PrineRenListenMeta> = emptyMap(),
)
