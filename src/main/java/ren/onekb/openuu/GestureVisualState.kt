/*
 * Immutable bundle of gesture feedback values: drag and long-press flags, press progress, and an
 * optional badge, snap label, touch-ring position and loupe position.
 */
package ren.onekb.openuu

import androidx.compose.ui.geometry.Offset

internal data class GestureVisualState(
    val persistentBadge: String? = null,
    val isDragging: Boolean = false,
    val isLongPressArmed: Boolean = false,
    val longPressProgress: Float = 0f,
    val directTouchRingPos: Offset? = null,
    val loupePos: Offset? = null,
    val snapLabel: String? = null,
)
