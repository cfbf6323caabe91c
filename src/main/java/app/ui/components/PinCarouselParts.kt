/*
 * The pin switcher's small parts: the handle at the screen's edge that the carousel grows out of,
 * and a pin's app icon.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.theme.LocalAppColors
import imaging.rememberImageBitmap

/** The switcher's handle: a 64 dp bar at the edge, in the accent while active, faded by alpha. */
@Composable
fun PinHandleBackground(modifier: Modifier, alpha: Float, isActive: Boolean) {
    val colors = LocalAppColors.current
    Box(modifier.alpha(alpha).padding(end = 4.dp).size(6.dp, 64.dp).background(if (isActive) colors.accent else colors.muted, RoundedCornerShape(3.dp)))
}

/** A pin's app icon in a 38 dp circle: the icon the host sent, else the app name's first letter. */
@Composable
fun PinIcon(pin: CompanionPinSummary, modifier: Modifier = Modifier) {
    val colors = LocalAppColors.current
    val icon = rememberImageBitmap(pin.iconBase64)
    Box(modifier.size(38.dp).clip(CircleShape).background(colors.subtle), contentAlignment = Alignment.Center) {
        if (icon != null) Image(icon, null, Modifier.fillMaxSize()) else Text(pin.appName.take(1), color = colors.ink, fontSize = 16.sp)
    }
}
