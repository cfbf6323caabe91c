/*
 * Draws the expandable body of the diagnostics section: a switch row bound to showDebugHud and
 * onToggleDebugHud, followed by action rows for the active window. The switch's value is passed in
 * rather than held here. The caller must therefore build this content again with the new flag
 * after a toggle, or the switch will not move.
 */
package ren.onekb.openuu

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors

class DebugHudVisibilityContent(
    private val colors: PrineRenColors,
    private val showDebugHud: Boolean,
    private val onToggleDebugHud: () -> Unit,
    private val hasActiveWindow: Boolean,
    private val onResizeToViewport: () -> Unit,
    private val onRefreshKeyframe: () -> Unit,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        Column {
            HorizontalDivider(thickness = 0.5.dp, color = colors.border)
            SheetSwitchRow(tr("ws.toggle_hud"), showDebugHud, onToggleDebugHud)
            // The resize and keyframe rows appear only while a window is active. When
            // hasActiveWindow is false, the column holds just the leading divider and the switch.
            if (hasActiveWindow) {
                HorizontalDivider(thickness = 0.5.dp, color = colors.border)
                SheetActionRow(
                    icon = a.a_2.n(),
                    text = tr("ws.action_resize_win"),
                    onClick = onResizeToViewport,
                )
                HorizontalDivider(thickness = 0.5.dp, color = colors.border)
                SheetActionRow(
                    icon = U1.a_2.C(),
                    text = tr("ws.action_keyframe"),
                    onClick = onRefreshKeyframe,
                )
            }
        }
    }
}
