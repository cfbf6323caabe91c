/*
 * Renders a column of tappable sheet rows, each forwarding its click to a callback supplied by the
 * caller, with thin dividers in the palette's border colour between them. The class holds no state
 * of its own. Build it with every callback, then call invoke from a composable context; each tap
 * goes straight to the matching lambda.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.UploadFile
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors

class SessionActionRows(
    private val onOpenLinkDiagnostics: () -> Unit,
    private val colors: PrineRenColors,
    private val onPickFile: () -> Unit,
    private val onPushClipboard: () -> Unit,
    private val onOpenGestureGuide: () -> Unit,
    private val onRightClick: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    fun invoke() {
        Column {
            SheetActionRow(
                icon = U1.a_2.E(),
                text = tr("tab.link_diagnostics"),
                onClick = onOpenLinkDiagnostics,
            )
            // A 0.5 dp divider sits only between rows, never before the first or after the last,
            // so a new row needs one divider placed in front of it.
            HorizontalDivider(thickness = 0.5.dp, color = colors.border)
            SheetActionRow(
                icon = Icons.Rounded.UploadFile,
                text = tr("ws.action_send_file"),
                onClick = onPickFile,
            )
            HorizontalDivider(thickness = 0.5.dp, color = colors.border)
            SheetActionRow(
                icon = U1.a_2.y(),
                text = tr("ws.action_push_clip"),
                onClick = onPushClipboard,
            )
            HorizontalDivider(thickness = 0.5.dp, color = colors.border)
            SheetActionRow(
                icon = Icons.AutoMirrored.Rounded.HelpOutline,
                text = tr("ws.action_gestures"),
                onClick = onOpenGestureGuide,
            )
            HorizontalDivider(thickness = 0.5.dp, color = colors.border)
            // Only this row runs two callbacks: onRightClick first, then onDismiss. Every other
            // row calls just its own callback.
            SheetActionRow(
                icon = U1.a_2.v(),
                text = tr("remote.longpress_rightclick"),
                onClick = {
                    invokeBoth(onRightClick, onDismiss)
                },
            )
        }
    }

    companion object {
        // Runs the first action, then the second one (right click, then close the sheet).
        private fun invokeBoth(
            first: () -> Unit,
            second: () -> Unit,
        ) {
            first.invoke()
            second.invoke()
        }
    }
}
