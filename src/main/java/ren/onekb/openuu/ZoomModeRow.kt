/*
 * Shows a read-only row with a muted localized zoom label on the left and the current fit mode's
 * label in bold on the right. SpaceBetween pushes the two to opposite edges. The mode is fixed at
 * construction, so a changed mode needs a new instance.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

internal class ZoomModeRow(
    private val colors: PrineRenColors,
    private val videoFitMode: VideoFitMode,
): KComposables {
    @Composable
    override fun Content() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = tr("ws.zoom_label"),
                color = colors.muted,
                fontSize = 13.sp,
            )
            // Bold ink sets the value apart from the muted label; it shows whatever label the
            // given VideoFitMode carries.
            Text(
                text = videoFitMode.label,
                color = colors.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
