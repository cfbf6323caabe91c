/*
 * Click handler for a pin: kind 0 opens it remotely, and any other kind clears busyState and sends
 * a botFinish update for the bot's live task.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel

class PinOpenAction(
  private val viewModel: OpenUUViewModel,
  private val pin: CompanionPinSummary,
  private val botLive: BotLive?,
  private val busyState: MutableState<Any?>,
  private val kind: Int,
) : () -> kotlin.Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        // Prefers a String held in busyState, else the first pending id of botLive, and is null if
        // neither exists.
        val node = busyState.value as String? ?: botLive?.pending?.firstOrNull()?.id
        viewModel.openWatchedPinRemote(pin, node)
      }
      else -> {
        busyState.value = false
        viewModel.updateLiveTask(pin.id, "botFinish", botLive!!.id)
      }
    }
  }
}
