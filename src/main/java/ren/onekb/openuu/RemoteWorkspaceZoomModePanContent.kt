/*
 * Draws the label for the pan-view choice of single-finger zoom gestures: a hand icon stacked over
 * translated text in ink colour. Its padding, spacing and text style match the scroll label, so
 * the two toggle pills line up. The wrapping Surface supplies clicks and the selected colour.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PanTool
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RemoteWorkspaceZoomModePanContent(colors: PrineRenColors) {
    Column(
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The icon is 14 dp, 1 dp smaller than the scroll icon. It has no content description, so
        // only the text is announced.
        Icon(
            imageVector = Icons.Rounded.PanTool,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = colors.ink
        )
        Text(
            text = tr("ws.zoom_mode_pan"),
            color = colors.ink,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
