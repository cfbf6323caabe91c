/*
 * Overlays drawn over the remote video canvas: the loupe above a direct-touch finger with the
 * control label under it, the remote cursor in trackpad mode (placed with the video's zoom and
 * pan, an I-beam over text), and the debug readout of the stream.
 */
package ren.onekb.openuu

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.ThemeContent
import java.util.Locale
import kotlin.math.roundToInt

/** The label sits 72 dp above the finger, kept inside the viewport. */
@Composable
internal fun TouchLoupeOverlay(pos: Offset, label: String, armed: Boolean, viewportWidthPx: Float, viewportHeightPx: Float) {
    // A blank label draws nothing at all, not even an empty pill.
    if (label.isBlank()) return
    val colors = ThemeContent.LocalColors.current
    // The label is measured with its minimum constraints dropped, so it keeps its natural size and
    // is placed by hand.
    Box(
        Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
            // The label is centred on the finger and kept inside the viewport. With the finger at
            // x 20 and a label 100 px wide, x is -30, clamped to 0. A label wider than the
            // viewport pins to the left edge.
            val x = (pos.x - placeable.width / 2f).coerceIn(0f, (viewportWidthPx - placeable.width).coerceAtLeast(0f))
            // The label's bottom edge sits 72 dp above the finger. Near the top of the viewport it
            // clamps to 0, which brings it closer to the finger.
            val y = (pos.y - 72.dp.toPx() - placeable.height).coerceIn(0f, (viewportHeightPx - placeable.height).coerceAtLeast(0f))
            layout(placeable.width, placeable.height) { placeable.place(x.roundToInt(), y.roundToInt()) }
        },
    ) {
        // An armed loupe shows an azure pill with ctaInk text; otherwise the pill is elevated with
        // ink text.
        Surface(shape = RoundedCornerShape(999.dp), color = if (armed) colors.azure else colors.elevated) {
            Text(
                label,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = if (armed) colors.ctaInk else colors.ink,
                fontSize = 11.5.sp,
            )
        }
    }
}

/** The arrow turns azure while dragging and amber once a long press is armed. */
@Composable
internal fun MacCursorOverlay(
    cursorPos: Offset,
    cursorKind: String,
    videoBounds: Rect,
    zoomScale: Float,
    effectivePan: Offset,
    isDragging: Boolean,
    isLongPressArmed: Boolean,
) {
    val colors = ThemeContent.LocalColors.current
    // Dragging takes precedence over an armed long press; otherwise the cursor is white.
    val fill = when {
        isDragging -> colors.azure
        isLongPressArmed -> colors.amber
        else -> Color.White
    }
    Canvas(Modifier.fillMaxSize()) {
        // The same transform as the video box: scaled about its centre, then moved by the pan.
        val center = videoBounds.center
        // cursorPos is a fraction of the video's size. With bounds left 0, width 1000 (centre
        // 500), x 0.75, zoom 2 and no pan, tip.x is 500 + (750 − 500) × 2 = 1000.
        val tip = Offset(
            effectivePan.x + center.x + (videoBounds.left + videoBounds.width * cursorPos.x - center.x) * zoomScale,
            effectivePan.y + center.y + (videoBounds.top + videoBounds.height * cursorPos.y - center.y) * zoomScale,
        )
        // Sizes are in dp and are not multiplied by zoomScale, so zoom moves the cursor but never
        // resizes it.
        val unit = 1.dp.toPx()
        // Any cursorKind containing "text" or "ibeam", in any case, draws an I-beam centred on the
        // tip. It is a black bar 18 dp tall and 4 dp wide behind a 16 dp fill bar 2 dp wide.
        if (cursorKind.contains("text", ignoreCase = true) || cursorKind.contains("ibeam", ignoreCase = true)) {
            drawLine(Color.Black, tip.copy(y = tip.y - 9 * unit), tip.copy(y = tip.y + 9 * unit), strokeWidth = 4 * unit)
            drawLine(fill, tip.copy(y = tip.y - 8 * unit), tip.copy(y = tip.y + 8 * unit), strokeWidth = 2 * unit)
            return@Canvas
        }
        // The arrow's point is the tip and its body extends down and to the right. It is filled
        // first, then outlined in black so it shows on light and dark video alike.
        val arrow = Path().apply {
            moveTo(tip.x, tip.y)
            lineTo(tip.x, tip.y + 17 * unit)
            lineTo(tip.x + 4.5f * unit, tip.y + 13 * unit)
            lineTo(tip.x + 7.5f * unit, tip.y + 19.5f * unit)
            lineTo(tip.x + 10 * unit, tip.y + 18.5f * unit)
            lineTo(tip.x + 7 * unit, tip.y + 12 * unit)
            lineTo(tip.x + 12.5f * unit, tip.y + 12 * unit)
            close()
        }
        drawPath(arrow, fill)
        drawPath(arrow, Color.Black, style = Stroke(width = 1.2f * unit))
    }
}

/**
 * Shows four lines: the stream's size and frame rate, bitrate and frame count, the link badge, and
 * the input settings with the zoom.
 */
@Composable
internal fun DebugTelemetryHud(
    telemetry: VideoTelemetry,
    linkBadge: String,
    touchMode: TouchMode,
    videoFitMode: VideoFitMode,
    zoom: Float,
    modifier: Modifier,
) {
    val colors = ThemeContent.LocalColors.current
    // The panel is 86% opaque, so video stays faintly visible behind it.
    Surface(modifier = modifier, shape = RoundedCornerShape(8.dp), color = colors.elevated.copy(alpha = 0.86f)) {
        Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
            // Locale.US keeps a decimal point whatever the device locale, so 3.456 Mbps reads
            // "3.46 Mbps". Zoom keeps one decimal, so 1.25 reads "1.3×" under HALF_UP rounding.
            val lines = listOf(
                "${telemetry.codec} ${telemetry.width}x${telemetry.height} ${telemetry.fps} fps",
                String.format(Locale.US, "%.2f Mbps · %d frames", telemetry.bitrateMbps, telemetry.decodedFrames),
                linkBadge,
                String.format(Locale.US, "%s · %s · %.1f×", touchMode.label, videoFitMode.label, zoom),
            )
            // Only linkBadge can be blank here; the other three lines always hold fixed text, so
            // only the badge line can disappear.
            lines.filter { it.isNotBlank() }.forEach {
                Text(it, color = colors.ink, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
