/*
 * Renders the stream-quality panel: a header row with a live video readout, a grid of preset
 * buttons three per row, and a detail line for the current preset. Every value comes from the
 * constructor, so the section keeps no state of its own. A tap only reports the chosen preset
 * through onSelectQuality. The highlight moves only when the caller builds the section again with
 * the new streamQualityPreset.
 */
package ren.onekb.openuu

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import java.util.Locale

/**
 * hasActiveWindow gates the telemetry readout only; the preset grid and detail line always render.
 */
internal class QualityPresetSection(
    private val colors: PrineRenColors,
    private val streamQualityPreset: StreamQualityPreset,
    private val videoTelemetry: VideoTelemetry,
    private val hasActiveWindow: Boolean,
    private val onSelectQuality: (StreamQualityPreset) -> Unit,
): KComposables {
    @Composable
    override fun Content() {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = tr("ws.quality_header"),
                    color = colors.ink,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Prefer the size actually decoded over the requested one
                val actualWidth = videoTelemetry.actualWidth.takeIf { it > 0 } ?: videoTelemetry.width
                // Width and height fall back each on its own, e.g. actualWidth 1920 with
                // actualHeight 0 and height 1080 yields 1920x1080.
                val actualHeight = videoTelemetry.actualHeight.takeIf { it > 0 } ?: videoTelemetry.height
                // The readout hides when no window is active or either chosen dimension is zero or
                // negative, e.g. all four sizes at 0 show the header text alone.
                if (hasActiveWindow && actualWidth > 0 && actualHeight > 0) {
                    Text(
                        text = String.format(
                            Locale.US,
                            "%s · %dx%d · %dfps · %.1fMbps",
                            videoTelemetry.codec,
                            actualWidth,
                            actualHeight,
                            videoTelemetry.fps,
                            videoTelemetry.bitrateMbps
                        ),
                        color = colors.emerald,
                        fontSize = 10.5.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.panel)
                    .padding(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Entries keep declaration order, so seven presets would form rows of 3, 3 and 1.
                StreamQualityPreset.entries.chunked(3).forEach { rowPresets ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        rowPresets.forEach { preset ->
                            val selected = streamQualityPreset == preset
                            // Only the selected cell gets a fill and a 0.5dp border; the others
                            // are transparent with no border, so the panel background shows
                            // through.
                            Surface(
                                selected = selected,
                                onClick = { onSelectQuality(preset) },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(6.dp),
                                color = if (selected) colors.selectedFill else Color.Transparent,
                                border = if (selected) BorderStroke(0.5.dp, colors.selectedBorder) else null
                            ) {
                                StreamQualityLabel(preset, selected, colors)(currentComposer as M.m_2, 0)
                            }
                        }
                        // Pad the last row so every cell keeps the same width
                        repeat(3 - rowPresets.size) {
                            // With a one-preset last row, two weighted spacers are added, so the
                            // lone cell still takes a third of the row.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
            // Shows the detail text of the preset passed in; it changes only once the caller
            // rebuilds with a new selection.
            Text(
                text = streamQualityPreset.detailLabel,
                color = colors.muted,
                fontSize = 11.sp
            )
        }
    }
}
