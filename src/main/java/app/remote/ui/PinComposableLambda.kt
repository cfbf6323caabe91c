/*
 * Renders one row of two lazy lists: a pin summary card in a column and a candidate window card in
 * a grid. Each class holds shared state holders and is invoked with an index. It casts the item,
 * finds the remote app by bundle id for its icon, builds remembered actions and passes them to a
 * card composable.
 */
package app.remote.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemotePinThumbnail
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary

class PinComposableLambda(private val colors: PrineRenColors,
               private val remoteApps: MutableState<List<RemoteAppSummary>>,
               private val thumbnails: MutableState<Map<String, RemotePinThumbnail>>,
               private val pinStates: MutableState<Map<String, PrineRenWatchRuleState>>,
               private val items: List<*>,
               private val viewModel: OpenUUViewModel,) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a CompanionPinSummary, or this cast throws
        // ClassCastException.
        val pin = items[index] as CompanionPinSummary
        // Linear scan for the first app with a matching bundle id; when none matches, the icon
        // passed on is null.
        val app = remoteApps.value.firstOrNull { it.bundleId == pin.bundleID }
        val thumbnail = thumbnails.value[pin.id]
        val iconPngBase64 = app?.iconPngB64
        val state = pinStates.value[pin.id]
        // Both actions use one class and differ only in the last argument, 0 for onOpen and 1 for
        // onSelect; remember keeps each until viewModel or pin changes.
        val onOpen = remember(viewModel, pin) {
            PinSummaryAction(viewModel, pin, 0)
        }
        val onSelect = remember(viewModel, pin) {
            PinSummaryAction(viewModel, pin, 1)
        }
        pinThumbnailCard(
            pin = pin,
            thumbnail = thumbnail,
            iconPngB64 = iconPngBase64,
            watchRuleState = state,
            colors = colors,
            onOpen = onOpen,
            onSelect = onSelect,
        )
    }


}

class CandidateWindowComposableLambda(private val items: List<*>,
               private val selectedCandidate: MutableState<*>,
               private val pinDialogState: MutableState<*>,
               private val viewModel: OpenUUViewModel,
               private val remoteApps: MutableState<List<RemoteAppSummary>>,
               private val forcePinned: MutableState<Boolean>,) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each item pairs a candidate window with its position.
        val entry = items[index] as Pair<*, *>
        val window = entry.first as PrineRenCandidateWindow
        // The position may be any Number and is narrowed with toInt, so 3L becomes 3.
        val windowIndex = (entry.second as Number).toInt()
        val app = remoteApps.value.firstOrNull { it.bundleId == window.bundleId }
        val iconPngBase64 = app?.iconPngB64
        // Either flag marks the card pinned: forcePinned false with alreadyPinned true still gives
        // true.
        val pinned = forcePinned.value || window.alreadyPinned
        // Keys are the state holders, not their values, so the action is rebuilt only when a
        // holder, the window or viewModel is replaced.
        val onPin = remember(selectedCandidate, pinDialogState, window, viewModel) {
            CandidateWindowPinAction(viewModel, window, selectedCandidate, pinDialogState)
        }
        candidateWindowCard(
            window = window,
            index = windowIndex,
            iconPngB64 = iconPngBase64,
            pinned = pinned,
            onPin = onPin,
        )
    }


}
