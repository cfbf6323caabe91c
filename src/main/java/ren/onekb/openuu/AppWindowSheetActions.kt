/*
 * Draws the dialog's confirm button. Pressing it passes `win` to `onClose` and then calls
 * `onDismiss`, in that order.
 */
package ren.onekb.openuu

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import app.ui.effects.PrineRenColors

/** Confirm button of the close-window dialog; enabled only while the window is still listed. */
internal class AppWindowSheetActions(
    private val allowControl: Boolean,
    private val windows: List<AppWindowBrief>,
    private val win: AppWindowBrief,
    private val onClose: (AppWindowBrief) -> Unit,
    private val onDismiss: () -> Unit,
    private val colors: PrineRenColors,
) {
    @Composable
    operator fun invoke() {
        // Membership uses the list's equality check, so a window no longer in `windows` disables
        // the button.
        val canClose = allowControl && windows.contains(win)
        TextButton(
            onClick = {
                onClose(win)
                onDismiss()
            },
            enabled = canClose,
        ) {
            Text(
                text = tr("btn.close"),
                color = colors.vermilion,
            )
        }
    }
}
