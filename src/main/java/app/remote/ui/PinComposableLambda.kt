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
import androidx.compose.runtime.currentComposer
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
        // onOpen opens the pin's detail and onSelect jumps into its window; remember keeps each
        // until viewModel or pin changes.
        val onOpen = remember(viewModel, pin) {
            { viewModel.openPinDetail(pin.id) }
        }
        val onSelect = remember(viewModel, pin) {
            { viewModel.openWatchedPinRemote(pin) }
        }
        pinThumbnailCard(
            summary = pin,
            thumbnail = thumbnail,
            title = iconPngBase64.orEmpty(),
            state = state,
            colors = colors,
            onClick = onOpen,
            onLongClick = onSelect,
            composer = currentComposer as M.m_2,
            changed = 0,
        )
    }


}

class CandidateWindowComposableLambda(private val items: List<*>,
               private val selectedCandidate: MutableState<*>,
               private val pinDialogState: MutableState<*>,
               private val viewModel: OpenUUViewModel,
               private val remoteApps: MutableState<List<RemoteAppSummary>>,
               private val forcePinned: MutableState<Boolean>,) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Each item pairs a candidate window with its app's window count.
        val entry = items[index] as Pair<*, *>
        val window = entry.first as PrineRenCandidateWindow
        // The count may be any Number and is narrowed with toInt, so 3L becomes 3.
        val windowCount = (entry.second as Number).toInt()
        val app = remoteApps.value.firstOrNull { it.bundleId == window.bundleId }
        val iconPngBase64 = app?.iconPngB64
        // Either flag marks the card pinned: forcePinned false with alreadyPinned true still gives
        // true.
        val pinned = forcePinned.value || window.alreadyPinned
        // Keys are the state holders, not their values, so the action is rebuilt only when a
        // holder, the window or viewModel is replaced.
        val onPin = remember(selectedCandidate, pinDialogState, window, viewModel) {
            PinClickAction(viewModel, window, selectedCandidate as MutableState<Boolean>, pinDialogState as MutableState<List<CompanionPinSummary>>)
        }
        // A pinned card stays enabled as well: its tap opens the window's pin.
        candidateWindowRow(
            window = window,
            windowCount = windowCount,
            fallbackIcon = iconPngBase64.orEmpty(),
            enabled = true,
            onClick = onPin,
            composer = currentComposer as M.m_2,
            changed = 0,
        )
    }


}
