/*
 * Shows the current zoom factor above a short reset label, and is the content of the reset pill in
 * the zoom mode group. It reads the shared zoom state, so it recomposes whenever a gesture or the
 * reset click changes the value.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

@Composable
fun RemoteWorkspaceZoomValueContent(colors: PrineRenColors, zoom: MutableFloatState) {
    Column(
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Locale.US keeps the decimal separator a dot on every device locale. One decimal place
        // rounds the value, so 2.46 shows as 2.5× and 1f as 1.0×.
        Text(
            text = String.format(Locale.US, "%.1f×", zoom.value),
            color = colors.azure,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
        Text(
            text = tr("ws.zoom_reset_short"),
            color = colors.ink,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
