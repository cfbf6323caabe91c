/*
 * Renders one of two pin settings layouts as a composable lambda object whose scope argument is
 * never read. The first public constructor builds variant 0, which stacks three titled sections
 * for quality, zoom and gestures, each backed by its own caller-owned state. The second builds
 * variant 1, a bordered card for a single pin, and stores its extra state in the gesturesState
 * field.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * Only the two secondary constructors reach this one, so variant is always 0 or 1 and the fields
 * that variant reads are set.
 */
class PinSettingsContent private constructor(
    private val variant: Int,
    private val colors: PrineRenColors,
    private val viewModel: OpenUUViewModel,
    private val qualityState: MutableState<Any?>? = null,
    private val zoomState: MutableState<Any?>? = null,
    private val gesturesState: MutableState<Any?>? = null,
    private val summary: CompanionPinSummary? = null,
    private val text: String? = null
) : @Composable (Any) -> Unit {
    constructor(colors: PrineRenColors, viewModel: OpenUUViewModel, qualityState: MutableState<Any?>, zoomState: MutableState<Any?>, gesturesState: MutableState<Any?>) : this(0, colors, viewModel, qualityState, zoomState, gesturesState)
    constructor(summary: CompanionPinSummary, colors: PrineRenColors, text: String, viewModel: OpenUUViewModel, state: MutableState<Any?>) : this(1, colors, viewModel, summary = summary, text = text, gesturesState = state)

    @Composable
    override fun invoke(scope: Any) {
        if (variant == 0) {
            SectionHeader(tr("ws.quality_header"), colors, SettingsPageContent(colors, viewModel, qualityState!!, 4))
            SectionHeader(tr("ws.zoom_label"), colors, SettingsPageContent(colors, zoomState!!, viewModel))
            SectionHeader(tr("workspace.gestures"), colors, SettingsPageContent(colors, viewModel, gesturesState!!, 6))
        } else {
            // Variant 1 always has a summary, because its constructor requires one.
            val pin = summary!!
            // Draft text is reset whenever the pin changes
            val draftState = remember(pin.id) { mutableStateOf("") }
            // The rounded card hands its body to SettingsGroupCard, which receives the per-pin
            // draft state together with the caller's state.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = colors.card,
                border = BorderStroke(0.8.dp, colors.border),
                content = SettingsGroupCard(colors, text, draftState, viewModel, pin, gesturesState)
            )
        }
    }
}
