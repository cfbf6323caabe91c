/*
 * Wraps one SheetSwitchRow in a start-aligned column. It passes the full-bleed flag as the checked
 * state and forwards toggles to the callback. The flag is never flipped here, so the switch moves
 * only after the caller supplies a new value.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class FullBleedToggleRow(
    private val fullBleedCanvas: Boolean,
    private val onToggleFullBleedCanvas: () -> Unit,
): KComposables {
    @Composable
    override fun Content() {
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            SheetSwitchRow(
                label = tr("ws.full_bleed_canvas"),
                checked = fullBleedCanvas,
                onToggle = onToggleFullBleedCanvas
            )
        }
    }
}
