/*
 * A no-argument action whose behaviour depends on caseId. Case 0 selects a device book entry by
 * writing its id into a shared MutableState. Any other case opens the detail of a grouped alert's
 * primary pin.
 */
package app.remote.ui

import androidx.compose.runtime.MutableState

import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.OpenUUViewModel

internal class PinSelectionAction(
    private val target: Any,
    private val caseId: Int,
    private val arg: Any,
) : () -> Unit {
    override fun invoke() {
        when (caseId) {
            0 -> {
                val entry = target as DeviceBookEntry
                val selectedPinId = arg as MutableState<String?>
                selectedPinId.value = entry.id
            }
            else -> {
                val viewModel = target as OpenUUViewModel
                val alert = arg as GroupedAlertItem
                // When the alert has no latest entry, null is passed as focusedItemId and only the
                // pin id is given.
                val latestEntry: PrineRenWatchTimelineItem? = alert.latestEntry
                viewModel.openPinDetail(
                    pinId = alert.primaryPin.id,
                    entryId = latestEntry?.id,
                )
            }
        }
    }
}
