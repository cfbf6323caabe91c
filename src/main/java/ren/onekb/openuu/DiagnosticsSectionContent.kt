/*
 * Builds a collapsible diagnostics section: a clickable header with a title, a subtitle and an
 * icon, above a body that animates in and out. The open or closed flag lives in the MutableState
 * passed by the caller, so it outlasts each new instance of this class and the caller can read or
 * set it. Tapping the header flips that state, and both the icon choice and AnimatedVisibility
 * read showDiagnostics.value, so they always agree. The other parameters are passed unchanged to
 * DebugHudVisibilityContent, which draws the body.
 */
package ren.onekb.openuu

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

class DiagnosticsSectionContent(
    private val showDiagnostics: MutableState<Boolean>,
    private val colors: PrineRenColors,
    private val hasActiveWindow: Boolean,
    private val videoStage: String,
    private val showDebugHud: Boolean,
    private val onToggleDebugHud: () -> Unit,
    private val onResizeToViewport: () -> Unit,
    private val onRefreshKeyframe: () -> Unit,
) {
    @Composable
    fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(
                modifier =
                    Modifier.fillMaxWidth()
                        .clickable { toggleShowDiagnostics(showDiagnostics) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = t.j_2.e,
                verticalAlignment = Y.b_2.n,
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = t.j_2.g(2),
                ) {
                    Text(
                        text = tr("ws.diagnostics"),
                        color = colors.ink,
                        fontSize = 13.sp,
                        fontWeight = L0.k_2.h,
                    )
                    Text(
                        text = tr(if (hasActiveWindow) videoStage else "ws.diagnostics_sub"),
                        color = colors.muted,
                        fontSize = 11.sp,
                    )
                }
                // The icon follows the same state as the body, showing one vector while expanded
                // and the other while collapsed.
                Icon(
                    imageVector =
                        if (showDiagnostics.value) p0.c_2.n() else a.a_2.r(),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.muted,
                )
            }
            AnimatedVisibility(visible = showDiagnostics.value) {
                DebugHudVisibilityContent(
                    colors = colors,
                    showDebugHud = showDebugHud,
                    onToggleDebugHud = onToggleDebugHud,
                    hasActiveWindow = hasActiveWindow,
                    onResizeToViewport = onResizeToViewport,
                    onRefreshKeyframe = onRefreshKeyframe,
                ).invoke(this)
            }
        }
    }

    companion object {
        private fun toggleShowDiagnostics(showDiagnostics: MutableState<Boolean>) {
            // Flipping the value instead of setting it to true lets the same header tap both open
            // and close the section.
            showDiagnostics.value = !showDiagnostics.value
        }
    }
}
