/*
 * Draws the label for the scroll-page choice of single-finger zoom gestures: a vertical-swap icon
 * above translated text, both in the theme's ink colour. It keeps no state and handles no clicks.
 * The enclosing pill in the zoom mode group supplies the click handler and the selected
 * background.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RemoteWorkspaceZoomModeScrollContent(colors: PrineRenColors) {
    Column(
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The content description is null, so accessibility services skip the icon and read only
        // the text below it. At 15 dp, the icon is 1 dp larger than the pan label's icon.
        Icon(
            imageVector = Icons.Rounded.SwapVert,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = colors.ink
        )
        Text(
            text = tr("ws.zoom_mode_scroll"),
            color = colors.ink,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
