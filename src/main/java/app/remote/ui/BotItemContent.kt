/*
 * Adapts one lazy list item to BotStatusRow, reading the two MutableStates' current values so the
 * row recomposes when they change.
 */
package app.remote.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.pinwatch.ui.BotStatusRow
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel

@Composable
fun LazyItemScope.BotItemContent(
  viewModel: OpenUUViewModel,
  pin: CompanionPinSummary,
  bot: BotLive?,
  isRunning: Boolean,
  isConnected: Boolean,
  palette: PrineRenColors,
  enabledState: MutableState<Boolean>,
  textState: MutableState<String?>,
) {
  // The bot is forced to non-null here, so this item may only be emitted when a BotLive is
  // present. A null bot throws.
  BotStatusRow(
    viewModel,
    pin,
    bot!!,
    enabledState.value,
    isRunning,
    isConnected,
    textState.value,
    palette,
  )
}
