/*
 * Serializable touch feedback in which every field has a default, and appliesTo decides whether it
 * targets the active window.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
internal data class PrineRenTouchFeedback(
    val snapped: Boolean = false,
    val controlLabel: String = "",
    val controlRole: String = "",
    val normX: Float = 0.5f,
    val normY: Float = 0.5f,
    val imeFocused: Boolean = false,
    val timestampMs: Long = 0L,
    val windowId: Long? = null,
) {
    fun appliesTo(activeWindowId: Int): Boolean {
        // Zero never matches, even for payloads without a window id.
        if (activeWindowId == 0) return false
        val payloadWindowId = windowId ?: return true
        // The active id is an int; compare it as an unsigned 32-bit value.
        val activeWindowIdUnsigned = activeWindowId.toLong() and 0xffff_ffffL
        // For example, active id -1 matches windowId 4294967295.
        return payloadWindowId == activeWindowIdUnsigned
    }
}
