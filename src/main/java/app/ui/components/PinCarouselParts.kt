/*
 * The pin switcher's small parts: the handle at the screen's edge that the carousel grows out of,
 * and a pin's app icon.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.remote.ui.appAvatar
import app.ui.theme.LocalAppColors

/** The switcher's handle: a 64 dp bar at the edge, in the accent while active, faded by alpha. */
@Composable
fun PinHandleBackground(modifier: Modifier, alpha: Float, isActive: Boolean) {
    val colors = LocalAppColors.current
    Box(modifier.alpha(alpha).padding(end = 4.dp).size(6.dp, 64.dp).background(if (isActive) colors.accent else colors.muted, RoundedCornerShape(3.dp)))
}

/** A pin's app icon, 38 dp: the project's app avatar (the icon the host sent, else the app name's first letter). */
@Composable
fun PinIcon(pin: CompanionPinSummary, modifier: Modifier = Modifier) {
    Box(modifier) { appAvatar(pin.iconBase64, pin.appName, 38f, currentComposer as M.m_2, 0) }
}
