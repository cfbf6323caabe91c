/*
 * Draws an icon beside a localized reset label that embeds the current zoom value. There is no
 * click handler here, so any reset action must come from the host. The zoom is captured at
 * construction, so a new value appears only when the row is built again.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors

internal class ZoomResetRow(
    private val colors: PrineRenColors,
    private val zoom: Float,
): KComposables {
    @Composable
    override fun Content() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null contentDescription keeps the icon decorative; the text carries the meaning.
            Icon(
                imageVector = Icons.Filled.ZoomOutMap,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = colors.ink
            )
            // The Float zoom is passed as an argument to tr, so its layout depends on that string.
            // Monospace keeps digits equal width, so the text width stays steady as the value
            // changes.
            Text(
                text = tr("ws.zoom_reset_btn", zoom),
                color = colors.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}
