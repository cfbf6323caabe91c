/*
 * Builds the zoom control column: two pill toggles that choose what a single-finger drag does
 * while zoomed, and a reset pill that shows the zoom factor. All state comes from the caller as
 * Compose state holders. Clicks write straight into the shared zoom, pan and mode values, and
 * every reader then recomposes. The reset pill is always shown.
 */
package ren.onekb.openuu

import app.ui.effects.PrineRenColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RemoteWorkspaceZoomModeGroup(
    colors: PrineRenColors,
    zoomSingleFingerMode: MutableState<ZoomSingleFingerMode>,
    zoom: MutableFloatState,
    touchMode: State<TouchMode>,
    allowControl: State<Boolean>,
    pan: MutableState<Long>
) {
    // The reset handler sets zoom to 1f, pan to 0L and the mode to scroll in one click, so readers
    // see all three restored together. The 999 dp corner radius turns every pill into a full
    // capsule, whatever its height.
    Column(
        modifier = Modifier.padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Single-finger mode choices only apply while controlling in direct-touch mode
        if (touchMode.value == TouchMode.DIRECT_TOUCH && allowControl.value) {
            // Only the pill whose mode equals the current value gets the azureSoft background; the
            // other stays transparent. Clicking the pill that is already selected writes the same
            // value again, which changes nothing.
            Surface(
                selected = zoomSingleFingerMode.value == ZoomSingleFingerMode.SCROLL_PAGE,
                onClick = { zoomSingleFingerMode.value = ZoomSingleFingerMode.SCROLL_PAGE },
                modifier = Modifier.defaultMinSize(minHeight = 40.dp),
                shape = RoundedCornerShape(999.dp),
                color = if (zoomSingleFingerMode.value == ZoomSingleFingerMode.SCROLL_PAGE) colors.azureSoft else Color.Transparent
            ) { RemoteWorkspaceZoomModeScrollContent(colors) }
            Surface(
                selected = zoomSingleFingerMode.value == ZoomSingleFingerMode.PAN_VIEW,
                onClick = { zoomSingleFingerMode.value = ZoomSingleFingerMode.PAN_VIEW },
                modifier = Modifier.defaultMinSize(minHeight = 40.dp),
                shape = RoundedCornerShape(999.dp),
                color = if (zoomSingleFingerMode.value == ZoomSingleFingerMode.PAN_VIEW) colors.azureSoft else Color.Transparent
            ) { RemoteWorkspaceZoomModePanContent(colors) }
        }
        // Resets zoom and pan and goes back to page scrolling
        Surface(
            onClick = {
                zoom.floatValue = 1f
                pan.value = 0L
                zoomSingleFingerMode.value = ZoomSingleFingerMode.SCROLL_PAGE
            },
            modifier = Modifier.defaultMinSize(minHeight = 40.dp),
            shape = RoundedCornerShape(999.dp),
            color = colors.recessed
        ) { RemoteWorkspaceZoomValueContent(colors, zoom) }
    }
}
