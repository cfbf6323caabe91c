/*
 * Serializable wrapper for remote pin thumbnails; a missing list decodes as empty.
 */
package ren.onekb.openuu

import app.prineren.remote.core.protocol.RemotePinThumbnail
import kotlinx.serialization.Serializable

@Serializable
internal data class PrineRenThumbnailsPayload(
    val thumbnails: List<RemotePinThumbnail> = emptyList(),
)
