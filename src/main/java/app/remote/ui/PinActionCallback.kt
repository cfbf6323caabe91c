/*
 * Runs one action on a pin as a no-argument callback chosen by variant: 0 closes the remote pin, 1
 * opens its detail, and any other value starts following it.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState
import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.OpenUUViewModel

class PinActionCallback(
    private val viewModel: OpenUUViewModel,
    private val summary: CompanionPinSummary,
    private val menuOpenState: MutableState<Any?>,
    private val variant: Int
) : () -> Unit {
    override fun invoke() {
        when (variant) {
            // Both menu actions set the shared state to false before calling the view model, so
            // the menu closes first.
            0 -> {
                menuOpenState.value = false
                viewModel.closeRemotePin(summary.id)
            }
            1 -> {
                menuOpenState.value = false
                viewModel.openPinDetail(summary.id)
            }
            // Here the state holds the text sent along with the follow request
            else -> viewModel.follow("start", summary.id, keyword = menuOpenState.value as String)
        }
    }
}
