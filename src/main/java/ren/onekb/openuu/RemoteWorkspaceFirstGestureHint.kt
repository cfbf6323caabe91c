/*
 * Shows a single translated hint text in ink colour, padded 14 dp horizontally and 7 dp
 * vertically. It holds no state and takes no input.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RemoteWorkspaceFirstGestureHint(colors: PrineRenColors) {
    Text(
        text = tr("ws.first_gesture_hint"),
        modifier = Modifier
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = colors.ink,
        fontSize = 11.5.sp
    )
}
