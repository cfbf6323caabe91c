/*
 * Defines one flat serializable message shape in which only type is required and every other field
 * is optional with a null default, so a single class can hold messages that fill quite different
 * subsets of fields.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

/**
 * Because every field but type has a default, kotlinx.serialization accepts input that omits those
 * fields and leaves the matching properties null after decoding.
 */
@Serializable
data class RemoteControlClientMessage(
    val type: String,
    val pinId: String? = null,
    val nx: Double? = null,
    val ny: Double? = null,
    val dx: Double? = null,
    val dy: Double? = null,
    val relative: Boolean? = null,
    val button: String? = null,
    val clickCount: Int? = null,
    val modifiers: CompanionKeyModifiers? = null,
    val deltaX: Double? = null,
    val deltaY: Double? = null,
    val isPinchZoom: Boolean? = null,
    val keyCode: Int? = null,
    val text: String? = null,
    val submitMode: String? = null,
    val actionKind: String? = null,
    val actionPayload: String? = null,
    val pressReturn: Boolean? = null,
    val challengeId: String? = null,
    val goal: String? = null,
    val bypassSafety: Boolean? = null,
    val stageMode: String? = null,
    val viewportWidth: Double? = null,
    val viewportHeight: Double? = null,
    val orientation: String? = null,
    val enabled: Boolean? = null,
    val lockOnExit: Boolean? = null,
    val clientTimeMs: Long? = null,
    val windowId: Long? = null,
    val bundleId: String? = null,
)
